/*
 * Connects to the InfoSound service and, once the binding is up, hands the service proxy to the
 * owning InfoSoundClient, registers the client's callback and submits a usage license through
 * updateKey. The result decides what the owner's handler hears. A rejected license posts message 3
 * with an Integer 0 as its argument. An accepted one first calls authenticate with the owner's
 * mode, API version and build date, then posts message 4. All state lives on the owner, and this
 * class keeps only the reference to it.
 */
package jp.co.dalratix.infosound.client;

import android.content.Context;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.api.AbstractServiceConnection;
import com.dalratix.android.infosound.service.api.ByteTable;
import com.dalratix.android.infosound.service.api.ServiceClient;

/**
 * InfoSound サービスへの接続時に使用許可証を送信し、クライアントを認証します。
 */
final class ClientVerifier extends AbstractServiceConnection {
  /**
   * The client whose service, callback, handler and authentication fields onConnected reads and
   * writes; it is set once and dereferenced without a null check.
   */
  private final InfoSoundClient owner;
  
  /**
   * The context goes to AbstractServiceConnection; owner must be non-null, because onConnected
   * uses it immediately.
   */
  public ClientVerifier(InfoSoundClient owner, Context context) {
    super(context);
    this.owner = owner;
  }

  /**
   * The proxy is stored on owner.service first because updateKey and authenticate below are both
   * called through that field, so the order of these steps must be kept.
   */
  @Override
  protected final void onConnected(ServiceClient proxy) {
    owner.service = proxy;
    owner.registerCallback(owner.callback);
    // The license is one JSON object built from concatenated literals: a SerialNumber and, under
    // VerifiedClients, a Supported array and an UnSupported array of model names, plus an
    // Extensions object whose Use2ndMic array also lists models. In each array every element
    // except the last ends with a comma, so adding or removing an entry must keep that pattern or
    // the JSON becomes malformed. ByteTable.table is passed along as is.
    try {
      // 使用許可証を送信し、拒否された場合はエラーを通知する
      boolean ret = owner.service.updateKey(ByteTable.table,
        "" +
        "{" +
        "\"SerialNumber\":2014090300," +
        "\"VerifiedClients\":{" +
        "\"Supported\":[" +
        "\"HTC Desire\"," +
        "\"X06HT\"," +
        "\"IS03\"," +
        "\"SBM005SH\"," +
        "\"SC-02B\"," +
        "\"SO-01B\"," +
        "\"SH-03C\"," +
        "\"SO-01C\"," +
        "\"N-04C\"," +
        "\"IS04\"," +
        "\"IS05\"," +
        "\"IS06\"," +
        "\"SBM003SH\"," +
        "\"DM009SH\"," +
        "\"001HT\"," +
        "\"T-01C\"," +
        "\"SBM006SH\"," +
        "\"SBM007SH\"," +
        "\"IS11S\"," +
        "\"IS11SH\"," +
        "\"PC36100\"," +
        "\"IS12SH\"," +
        "\"IS11CA\"," +
        "\"SH-12C\"," +
        "\"SC-02C\"," +
        "\"N-06C\"," +
        "\"SO-02C\"," +
        "\"SH-13C\"," +
        "\"P-07C\"," +
        "\"F-12C\"," +
        "\"INFOBAR A01\"," +
        "\"003P\"," +
        "\"Nexus S\"," +
        "\"SBM009SH\"," +
        "\"SBM009SHY\"," +
        "\"007HW\"," +
        "\"DM010SH\"," +
        "\"SBM007SHK\"," +
        "\"008Z\"," +
        "\"SBM101SH\"," +
        "\"ISW12HT\"," +
        "\"ISW11M\"," +
        "\"IS11T\"," +
        "\"IS11PT\"," +
        "\"EIS01PT\"," +
        "\"IS13SH\"," +
        "\"SO-03C\"," +
        "\"SO-01D\"," +
        "\"L-07C\"," +
        "\"P-01D\"," +
        "\"T-01D\"," +
        "\"S51SE\"," +
        "\"F-03D\"," +
        "\"P-02D\"," +
        "\"N-01D\"," +
        "\"F-05D\"," +
        "\"SH-01D\"," +
        "\"SH-02D\"," +
        "\"F-07D\"," +
        "\"SH-04D\"," +
        "\"N-04D\"," +
        "\"ISW11K\"," +
        "\"ISW11SC\"," +
        "\"ISW11F\"," +
        "\"IS14SH\"," +
        "\"IS12F\"," +
        "\"IS11LG\"," +
        "\"IS11N\"," +
        "\"INFOBAR C01\"," +
        "\"101N\"," +
        "\"101P\"," +
        "\"SBM102SH\"," +
        "\"SBM103SH\"," +
        "\"DM011SH\"," +
        "\"009Z\"," +
        "\"Galaxy Nexus\"," +
        "\"F-08D\"," +
        "\"P-05D\"," +
        "\"SO-03D\"," +
        "\"SH-06D\"," +
        "\"SO-02D\"," +
        "\"P-04D\"," +
        "\"N-05D\"," +
        "\"SC-05D\"," +
        "\"IS12S\"," +
        "\"IS12M\"," +
        "\"102P\"," +
        "\"SBM104SH\"," +
        "\"ISW13HT\"," +
        "\"GS03\"," +
        "\"SH-07D\"," +
        "\"URBANO PROGRESSO\"," +
        "\"IS17SH\"," +
        "\"SO-04D\"," +
        "\"F-11D\"," +
        "\"SO-05D\"," +
        "\"SH-10D\"," +
        "\"ISW13F\"," +
        "\"IS15SH\"," +
        "\"F-12D\"," +
        "\"N-07D\"," +
        "\"P-06D\"," +
        "\"P-07D\"," +
        "\"T-02D\"," +
        "\"F-10D\"," +
        "\"SC-06D\"," +
        "\"ISW16SH\"," +
        "\"SH-09D\"," +
        "\"L-05D\"," +
        "\"101F\"," +
        "\"SBM107SH\"," +
        "\"SBM102SH2\"," +
        "\"SBM106SH\"," +
        "\"F-04E\"," +
        "\"SH-01E\"," +
        "\"SH-02E\"," +
        "\"SH-04E\"," +
        "\"P-02E\"," +
        "\"L-01E\"," +
        "\"L-02E\"," +
        "\"SO-01E\"," +
        "\"SC-02E\"," +
        "\"SC-03E\"," +
        "\"HW-01E\"," +
        "\"KYL21\"," +
        "\"FJL21\"," +
        "\"SCL21\"," +
        "\"201M\"," +
        "\"201K\"," +
        "\"201HW\"," +
        "\"F-03E\"," +
        "\"N-02E\"," +
        "\"N-03E\"," +
        "\"SHL21\"," +
        "\"SOL21\"," +
        "\"CAL21\"," +
        "\"PTL21\"," +
        "\"HTL21\"," +
        "\"LGL21\"," +
        "\"200SH\"," +
        "\"DM013SH\"," +
        "\"F-02E\"," +
        "\"SO-02E\"," +
        "\"INFOBAR A02\"," +
        "\"201F\"," +
        "\"N-04E\"," +
        "\"N-05E\"," +
        "\"L-04E\"," +
        "\"SBM203SH\"," +
        "\"GL07S\"," +
        "\"DM014SH\"," +
        "\"HW-03E\"," +
        "\"SC-04E\"," +
        "\"SO-04E\"," +
        "\"F-06E\"," +
        "\"SH-06E\"," +
        "\"SH-07E\"," +
        "\"P-03E\"," +
        "\"L-05E\"," +
        "\"KYY21\"," +
        "\"SOL22\"," +
        "\"HTL22\"," +
        "\"SBM205SH\"," +
        "\"SBM206SH\"," +
        "\"202F\"," +
        "\"SHL22\"," +
        "\"F-07E\"," +
        "\"SH-08E\"," +
        "\"202K\"," +
        "\"WX10K\"," +
        "\"EM01F\"," +
        "\"DM015K\"," +
        "\"SC-02F\"," +
        "\"F-01F\"," +
        "\"SC-01F\"," +
        "\"SCL22\"," +
        "\"L-01F\"," +
        "\"WX04SH\"," +
        "\"Nexus 5\"," +
        "\"SH-01F\"," +
        "\"SH-01FDQ\"," +
        "\"F-03F\"," +
        "\"LGL22\"," +
        "\"FJL22\"," +
        "\"SHL23\"," +
        "\"KYL22\"," +
        "\"301F\"," +
        "\"SBM302SH\"," +
        "\"SO-01F\"," +
        "\"SOL23\"," +
        "\"GS02\"," +
        "\"L-04C\"," +
        "\"003Z\"," +
        "\"HTC Liberty\"," +
        "\"S31HW\"," +
        "\"SO-02F\"," +
        "\"SOL24\"," +
        "\"SH-02F\"," +
        "\"LGL23\"," +
        "\"DM016SH\"," +
        "\"KYY22\"," +
        "\"SHL24\"," +
        "\"SBM303SH\"," +
        "\"WX05SH\"," +
        "\"SC-04F\"," +
        "\"SCL23\"," +
        "\"SO-03F\"," + 
        "\"SOL25\"," +
        "\"F-05F\"," +
        "\"SH-04F\"," +
        "\"SH-05F\"," +
        "\"304SH\"," +
        "\"SO-04F\"," +
        "\"SHL25\"," +
        "\"KYY23\"," +
        "\"KYY24\"," +
        "\"LGL24\"," +
        "\"302HW\"," +
        "\"HTL23\"," +
        "\"305SH\"" +
        "]," +
        "\"UnSupported\":[" +
        "\"101K\"," +
        "\"101DL\"," +
        "\"IS01\"," +
        "\"MZ604\"," +
        "\"GS01\"," +
        "\"S42HW\"," +
        "\"SH-10B\"," +
        "\"F-01D\"," +
        "\"SC-01D\"," +
        "\"SC-02D\"," +
        "\"SC-03D\"," + 
        "\"Docomo HT-03A\"," +
        "\"Sony Tablet P\"," +
        "\"Sony Tablet S\"," +
        "\"L-06C\"," +
        "\"L-01D\"," +
        "\"L-02D\"," + 
        "\"L-06D\"," +
        "\"L-06DJOJO\"," +
        "\"N-06E\"," +
        "\"WX04K\"" +
        "]," +
        "\"Extensions\":{" +
        "\"Use2ndMic\":[" +
        "\"SO-01F\"," +
        "\"SOL23\"," +
        "\"GS02\"," +
        "\"L-04C\"," +
        "\"003Z\"," +
        "\"HTC Liberty\"," +
        "\"S31HW\"," +
        "\"SO-02F\"," +
        "\"SOL24\"," +
        "\"SO-03F\"," +
        "\"D6503\"," +
        "\"HTC One X\"," +
        "\"SO-04F\"," +
        "\"C6902\"" +
        "]" +
        "}" +
        "}" +
        "}"
        );
      // False from updateKey means the service declined the license; message 3 carries Integer 0
      // as its obj, and authenticate is never attempted.
      if (!ret) {
        owner.handler.obtainMessage(3, Integer.valueOf(0)).sendToTarget();
      }
      else {
        // Authentication runs only after the license was accepted, and message 4 has no payload;
        // it is posted only if authenticate returns without throwing.
        owner.service.authenticate(owner.mode, owner.apiVersion, owner.buildDate);
        owner.handler.obtainMessage(4).sendToTarget();
      }
    } 
    catch (RemoteException e) {
      // If updateKey or authenticate throws, the trace is printed and no message follows, so the
      // owner's handler is not told of the failure.
      e.printStackTrace();
    }
  }

  /**
   * Nothing is done on disconnect, so owner.service keeps referring to the last proxy.
   */
  @Override
  protected final void onDisconnected() {
  }
  
}
