package jp.mivinia;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ZzProbeH12Test {
    @Test
    public void probe() {
        System.out.println("PROBE test now=" + System.currentTimeMillis() + " uptime=" + android.os.SystemClock.uptimeMillis());
        System.out.println("PROBE app expired(100s)=" + com.dalratix.android.infosound.service.content.request.ContentRequestManager.isExpired(100L, com.dalratix.android.infosound.service.model.ExpireType.Default, null));
    }
}
