/*
 * Builds a dialog in code that shows one message above a positive and a negative button. Callers
 * give the message and each button's text and listener to the Builder, which only stores them
 * until create lays out the views and ties each button to its listener, so the setters may come in
 * any order.
 */
package cn.sharesdk.unity3d.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：一条消息，确定和取消两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Both buttons are always added, positive under the message and negative last; a button
         * whose setter was never called shows no text.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            layout.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            layout.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A click passes the dialog and the button's constant to the listener. The listener is
         * called with no null check, so any button that can be tapped needs one. The button never
         * dismisses the dialog itself, so closing it is up to the listener.
         */
        private Button button(final CustomDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }
    }
}
