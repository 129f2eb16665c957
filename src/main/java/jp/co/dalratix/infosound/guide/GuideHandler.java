/*
 * Turns messages from the recognition client into guide notifications for the app. Each
 * notification is posted on GuideManager's app handler, and this class reads and changes that
 * manager's state directly. Code 0 carries a recognized content key. The key is resolved through
 * GuideFactory and the catalog, and the app receives message 0 with the content path and, for
 * audio, a delay. currentContentKey holds the last key reported, so a key is reported again only
 * after a different key or a stop(). Codes 2, 3 and 4 relay status: code 4 marks the manager
 * initialized, and codes 2 and 3 parse a number out of obj.
 */
package jp.co.dalratix.infosound.guide;

import android.os.Handler;
import android.os.Message;

/**
 * The handler is built with Handler's no-argument constructor while GuideManager is being
 * constructed, so it runs on the Looper of the thread that created the manager.
 */
final class GuideHandler extends Handler {
    /**
     * The manager whose handler, contentCatalog, currentContentKey and initialized fields this
     * handler reads and writes.
     */
    final GuideManager owner;

    GuideHandler(final GuideManager manager) {
        owner = manager;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // 受け取ったメッセージに応じて挙動を変える。
        switch (msg.what) {
        case 2:
            // obj carries a number as text, and only the value 1 is acted on. An obj that is not
            // numeric throws NumberFormatException out of handleMessage.
            switch (Integer.parseInt(msg.obj.toString())) {
            case 1:
                if (owner.handler != null) {
                    // This posts message 3 with arg1 0. ServiceListener.onError posts message 3
                    // with arg1 1, so arg1 tells the app which of the two sent it.
                    owner.handler.obtainMessage(3, 0, -1).sendToTarget();
                }
                break;
            default:
                break;
            }
            break;

        case 0:
            // 認識結果を受け取り、Timecodeからコンテントを特定する。
            // 認識したコンテントに応じて処理を進める。
            if (owner.contentCatalog == null) {
                // Results that arrive before init builds a catalog, or after release clears it,
                // are dropped.
                break;
            }

            // 認識できたコンテントのIDを取得
            final String contentKey = msg.obj.toString();
            // content stays null when the factory returns null or returns any other Guide subtype,
            // and then the result is discarded below.
            Guide content = null;

            // 認識結果からコンテントを取得
            final Guide result = GuideFactory.create(contentKey);
            if (result != null) {
                // タイプ別に処理
                if (result instanceof TextContent) {
                    // テキストコンテントは認識結果のまま使う。
                    // タイムコードが必要ないから。
                    content = result;
                } else if (result instanceof OneShotGuide) {
                    // OneShotGuideTypeのガイドはカタログからもらってくる
                    content = (OneShotGuide) owner.contentCatalog.cache.get(result.path);
                    if (content != null) {
                        // キャッシュから取ってきたので、インデックスだけ設定しなおす。
                        if (result instanceof TimeCodeContent) {
                            ((TimeCodeContent) content).index =
                                    ((TimeCodeContent) result).index;
                        }
                    }
                }
            }

            // コンテントを特定できたかを検証する。
            boolean isReady = false;
            if (content != null) {
                isReady = true;
            }

            if (!isReady) {
                // コンテントを用意できていないので、後続の処理はしない。
                break;
            }


            // A recognition of the key already being handled sends nothing, so the app sees one
            // message for each change of key. stop() resets the key to empty so that the same key
            // is reported again.
            synchronized (owner.currentContentKey) {
                if (owner.currentContentKey.equals(contentKey)) {
                    // 反応したコンテントが今と同じならシーケンス的に変更はない。
                    break;
                }

                if (content instanceof TextContent) {
                    // テキストコンテントはIDだけを通知する。
                    if ((owner.handler != null)) {
                        // Message 0 with arg1 0 marks text content. obj is the content path and
                        // arg2 is -1.
                        owner.handler.obtainMessage(0, 0, -1, content.path).sendToTarget();
                    }
                    owner.currentContentKey = contentKey;
                } else if (content instanceof OneShotGuide) {
                    // The delay is offsetTime plus intervalTime times index. For example,
                    // OffsetTime 500, IntervalTime 1000 and index 3 give 500 + 3000 = 3500 in
                    // arg2.
                    if (content instanceof TimeCodeContent) {
                        // タイムコードに連動する音声なら、タイムコードとの差をつける
                        final int offsetTime =
                                ((TimeCodeContent) content).intervalTime
                                        * ((TimeCodeContent) content).index;
                        if ((owner.handler != null)) {
                            owner.handler
                                    .obtainMessage(
                                            0,
                                            1,
                                            ((TimeCodeContent) content).offsetTime
                                                    + offsetTime, content.path)
                                    .sendToTarget();
                        }
                    } else {
                        // ワンショットタイプは遅延なし
                        if ((owner.handler != null)) {
                            // Plain one-shot audio goes out with arg1 1 and a delay of 0.
                            owner.handler
                                    .obtainMessage(0,
                                            1, 0,
                                            content.path).sendToTarget();
                        }
                    }
                    // The key is recorded even when the app handler is null and no message was
                    // posted.
                    owner.currentContentKey = contentKey;
                }
            }
            break;

        case 4:
            // This sets one of the three flags that isReady() combines, then reports event 0 for
            // module 1.
            owner.initialized = true;
            owner.sendEvent(0, 1);
            break;
        case 3:
            // obj 0 becomes event 9 and obj 1 becomes event 8, both for module 1. Any other value
            // is ignored.
            switch (Integer.parseInt(msg.obj.toString())) {
            case 0:
                owner.sendEvent(9, 1);
                break;
            case 1:
                owner.sendEvent(8, 1);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
}
