/*
 * Holds only the callback a captcha dialog reports through: the entered code, or cancellation.
 */
package com.belvonor.app.dialog;

/**
 * What CaptchaDialog tells the screen that asked for the image captcha.
 */
public class CaptchaContract {

    public interface CaptchaListener {

        /** The five characters typed for the captcha image. */
        void onCodeEntered(String code);

        void onCancel();
    }
}
