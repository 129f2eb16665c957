/*
 * Receives the bound service's callbacks and turns some of them into Messages on the owning
 * client's handler; the rest only build a text and do nothing else. onPair and onLevel pass their
 * id back to owner.requestResolution, which applies its own single-pending-request rule. The
 * messages posted here use what=0 with a String, either a hex text or a URL, what=1 when the
 * service reports it is ready, and what=2 with an Integer code for errors. Every message is sent
 * through owner.handler, so that field must be non-null before any callback arrives.
 */
package jp.co.dalratix.infosound.client;

import com.dalratix.android.infosound.service.api.ClientListener;
import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.error.ServerConnectError;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.api.message.BaseMessage;
import com.dalratix.android.infosound.service.api.message.ItemInfo;
import com.dalratix.android.infosound.service.api.message.UrlMessage;

/**
 * InfoSoundサービス本体からのコールバックを受け付けるクラス。
 * 
 */
final class ServiceCallbackHandler implements ClientListener {

    /** 呼び出し元となるAPI本体 */
    final InfoSoundClient owner;

    /**
     * コンストラクタ
     * 
     * @param owner 親クラスの参照
     */
    ServiceCallbackHandler(final InfoSoundClient owner) {
        // The only state kept; every callback reaches the client and its handler through this
        // reference.
        this.owner = owner;
    }

    @Override
    public final void onCode(final int resolutionId) {
        String log = "onActivated(" + resolutionId + ")";
    }

    @Override
    public final void onPair(final int resolutionId, final int errorCode) {
        String log = "onContentUpdated(" + resolutionId + "," + errorCode + ")";
        // errorCode is not checked; the id is always handed to the owner, which rejects a negative
        // id with what=2, 0 or drops it while another is pending.
        owner.requestResolution(resolutionId);
    }

    @Override
    public final void onFlag(final boolean regsteredNow) {
        String log = "onRegisteredApplication(" + regsteredNow + ")";
    }

    @Override
    public final void onLevel(final int contentId) {
        String log = "onContentAdded(" + contentId + ")";
        // Same path as onPair: the content id is treated as a resolution id.
        owner.requestResolution(contentId);
    }

    @Override
    public final void onInfo(final int contentId, final int updateType, final String url) {
        String log = "onWaitContentInfo(" + contentId + "," + updateType + "," + url + ")";
    }

    @Override
    public final void onData(final int settingType, final int changedTo, final ErrorParcel error) {
        // Only settingType 1 posts anything. For it, changedTo 1 posts what=1, changedTo 2 posts
        // what=2 with 1 only when an error with code 2 is attached, and any other value posts
        // nothing.
        switch (settingType) {
            case 1:
                switch (changedTo) {
                    case 1: {
                        String log = "onServiceStateChanged(" + settingType + "," + changedTo + ")";
                        // サービス準備完了を通知
                        owner.handler.obtainMessage(1).sendToTarget();
                        break;
                    }
                    case 2: {
                        if (error == null) {
                            String log = "onServiceStateChanged(" + settingType + "," + changedTo + ")";
                        } else {
                            String log = "onServiceStateChanged(" + settingType + "," + changedTo + "," + error.getCode() + ")";
                            // Gives the same what=2, obj 1 message that onError sends for error
                            // code 2.
                            if (error.getCode() == 2) {
                                owner.handler.obtainMessage(2,
                                        Integer.valueOf(1)).sendToTarget();
                            }
                        }
                        break;
                    }
                    default: {
                        String log = "onServiceStateChanged(" + settingType + "," + changedTo + ")";
                        break;
                    }
                }
                break;
            default: {
                String log = "onServiceStateChanged(" + settingType + "," + changedTo + ")";
                break;
            }
        }
    }

    @Override
    public final void onArray(final int[] resolutionId) {
        String log = "onContentDeleted(" + resolutionId + ")";
    }

    @Override
    public final void onTriple(final int updateType, final int readCount, final int skipCount) {
        String log = "onImportedCache(" + updateType + "," + readCount + "," + skipCount + ")";
    }

    @Override
    public final void onPayload(final byte[] descriptionRuBase64Text) {
        // ペイロードを16進文字列に変換する
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, high nibble first; masking after the shift
        // drops the sign bits, so byte -1 gives "ff" and 10 gives "0a". An empty array still posts
        // an empty string.
        for (byte ch : descriptionRuBase64Text) {
            sb.append(Character.forDigit((ch >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(ch & 0x0f, 16));
        }
        String message = sb.toString();
        // Uses what=0, the same what that onBytes uses for a URL, so the receiver sees both as a
        // String payload.
        owner.handler.obtainMessage(0, message).sendToTarget();
        String log = "onContentAddedWithPayLoad():" + message;
    }

    @Override
    public final void onEvent(final int changedTo) {
        // 状態の通知のみで処理はなし
    }

    @Override
    public final void onState(final int changedTo) {
        String log = "onDecodeError(" + changedTo + ")";
    }

    @Override
    public final void onBytes(final int resolutionId, final ApiResult sendStampResult) {
        String log = "onSendContentInfo(" + resolutionId + ")";

        // A null result posts code 5, the same code used below when the data or its message is
        // missing.
        if (sendStampResult == null) {
            owner.handler.obtainMessage(2, Integer.valueOf(5)).sendToTarget();
        } else {
            ErrorParcel errorParcel = sendStampResult.getError();
            if (errorParcel != null) {
                log = "ErrorType:" + errorParcel.getCode();
                // Only code 5 is looked at further, through its connect code: 0 posts nothing, 403
                // posts 4, 404 posts 3 and any other value posts 7. Any other error code posts 7.
                switch (errorParcel.getCode()) {
                    case 5:
                        switch (((ServerConnectError) errorParcel).getConnectCode()) {
                            case 0:
                                break;
                            case 403:
                                owner.handler.obtainMessage(2, Integer.valueOf(4)).sendToTarget();
                                break;
                            case 404:
                                // コンテンツ情報取得エラー
                                owner.handler.obtainMessage(2, Integer.valueOf(3)).sendToTarget();
                                break;
                            default:
                                // その他のエラー
                                owner.handler.obtainMessage(2, Integer.valueOf(7)).sendToTarget();
                                break;
                        }
                        break;
                    default:
                        owner.handler.obtainMessage(2, Integer.valueOf(7)).sendToTarget();
                        break;
                }
            } else {
                // With no error, success needs both the item and its message to be non-null;
                // either one missing posts code 5.
                ItemInfo item = sendStampResult.getData();
                // エラーがないけどdataが取れない
                if (item == null) {
                    owner.handler.obtainMessage(2, Integer.valueOf(5)).sendToTarget();
                } else {
                    log = "Title[" + item.getStampId() + "]のコンテンツ情報を取得しました。";
                    BaseMessage message = item.getOwner();
                    if (message == null) {
                        owner.handler.obtainMessage(2, Integer.valueOf(5)).sendToTarget();
                    } else if (message.getType().equals("URLMessage")) {
                        UrlMessage urlMessage = (UrlMessage) message;
                        log = "コンテンツ情報取得に成功しました。[" + urlMessage.getUrl() + "]";
                        owner.handler.obtainMessage(0, urlMessage.getUrl()).sendToTarget();
                    } else {
                        owner.handler.obtainMessage(2, Integer.valueOf(2)).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public final void onError(final ErrorParcel error) {
        // エラーのタイプ別に処理
        if (error != null) {
            // Only code 2 is reported, as what=2 with 1; a null error or any other code posts
            // nothing.
            switch (error.getCode()) {
                case 2:
                    owner.handler.obtainMessage(2, Integer.valueOf(1)).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onResult(final int state, final int reason, final ErrorParcel error) {

        StringBuilder sb = new StringBuilder();
        sb.append("Service Callback:");
        sb.append("onResolveStateChanged():");
        sb.append("resolveState=");
        sb.append(state);
        sb.append(": ");
        sb.append("cause=");
        sb.append(reason);
        sb.append(": ");
        sb.append("ErrorParcel=");
        // toString is called only on a non-null error, so building the text never fails on null.
        sb.append(error != null ? error.toString() : "null");
        String log = sb.toString();

        // A message is posted only for error code 5 with connect code 0: reason 1 posts what=2
        // with 6, and any other reason posts 7. The state value only goes into the text.
        if (error != null) {
            if (error.getCode() == 5) {
                switch (((ServerConnectError) error).getConnectCode()) {
                    case 0:
                        switch (reason) {
                            case 1:
                                owner.handler.obtainMessage(2,
                                        Integer.valueOf(6)).sendToTarget();
                                break;
                            default:
                                // その他
                                owner.handler.obtainMessage(2, Integer.valueOf(7)).sendToTarget();
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onFailure(final ErrorParcel error) {
        if (error != null) {
            String log = "onDetectingError(" + error.getCode() + ")";
        }
    }

    @Override
    public final void onMode(final int updateType) {
        String log = "onUpdatedServerList(" + updateType + ")";
    }

    @Override
    public final void onStatus(final int changedTo) {
        // 状態の通知のみで処理はなし
    }
}
