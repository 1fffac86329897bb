/*
 * Handler that runs AdController.showAdIfReady for each message whose what is 1 and ignores every
 * other message.
 */
package zaltavan.cotuong.chess.online.xiangqi;

import android.os.Handler;
import android.os.Message;

public class AdHandler extends Handler{
    private final AdController controller;

    public AdHandler(AdController controller) {
        this.controller = controller;
    }
    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 1) {
            System.out.println(">>> show video Ad full screen");
            controller.showAdIfReady();
        }
    }
}
