/*
 * Routes Handler messages to abstract callbacks by what: 0 is text, 1 communication, 2 string and
 * 3 mode. A second field then picks the callback: arg1 for text, string and mode, and arg2 for
 * communication. Every unmatched value goes to onUnknownMessage. Subclasses implement the
 * callbacks, which run on the handler's looper thread.
 */
package jp.mivinia.guide;

import android.os.Handler;
import android.os.Message;

public abstract class MessageHandler extends Handler {


    @Override
    public void handleMessage(final Message msg) {

        // onUnknownMessage can therefore receive null and must accept it.
        if (msg == null) {

            onUnknownMessage(msg);

            return;
        }

        // The text and string callbacks get obj's toString, or null when obj is null.
        String message = null;
        if (msg.obj != null) {

            message = msg.obj.toString();
        }

        switch (msg.what) {

        //テキスト.
        case 0:

            switch (msg.arg1) {

            case 0:

                onTextMessage(message);

                break;

            case 1:

                // Example: what 0, arg1 1 and arg2 5 calls onTextWithValue(message, 5).
                onTextWithValue(message, msg.arg2);

                break;

            default:

                onUnknownMessage(msg);

                break;
            }

            break;

        //通信(arg2で種別を判定).
        case 1:

            // arg1 is passed on as the command number; for example, what 1, arg1 7 and arg2 4
            // calls onCompleteMessage(7, msg).
            switch (msg.arg2) {

            case 1:

                onRequestMessage(msg.arg1, msg);

                break;

            case 2:

                onResponseMessage(msg.arg1, msg);

                break;

            case 3:

                onProgressMessage(msg.arg1, msg);

                break;

            case 4:

                onCompleteMessage(msg.arg1, msg);

                break;

            case 5:

                onErrorMessage(msg.arg1, msg);

                break;

            default:

                onUnknownMessage(msg);

                break;
            }

            break;

        //文字列.
        case 2:

            switch (msg.arg1) {

            case 0:

                onStringMessage(message);

                break;

            default:

                onUnknownMessage(msg);

                break;
            }

            break;

        //モード.
        case 3:
            switch (msg.arg1) {

            // Modes 0 and 1 share one callback that receives the mode; an arg1 of 2 is treated as
            // unknown.
            case 0:
            case 1:

                onModeMessage(msg.arg1, msg);

                break;

            default:

                onUnknownMessage(msg);

                break;
            }

            break;

        default:

            onUnknownMessage(msg);

            break;
        }
    }

    protected abstract void onTextMessage(String string);

    protected abstract void onTextWithValue(String string, int value);

    protected abstract void onResponseMessage(int command, Message msg);

    protected abstract void onStringMessage(String string);

    protected abstract void onErrorMessage(int command, Message msg);

    protected abstract void onProgressMessage(int command, Message msg);

    protected abstract void onUnknownMessage(Message msg);

    protected abstract void onModeMessage(int mode, Message msg);

    protected abstract void onRequestMessage(int command, Message msg);

    protected abstract void onCompleteMessage(int command, Message msg);
}
