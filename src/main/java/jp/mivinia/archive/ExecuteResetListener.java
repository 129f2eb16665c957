/*
 * Dialog button handler that logs the click and clears the owning ArchiveTopFragment's isExecute
 * flag, whichever button was pressed.
 */
package jp.mivinia.archive;

import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;

final class ExecuteResetListener implements DialogInterface.OnClickListener
{
    final ArchiveTopFragment fragment;

    ExecuteResetListener(ArchiveTopFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        LogUtil.logTrace();
        
        ((ArchiveTopFragment)fragment).isExecute = false;
    }
}
