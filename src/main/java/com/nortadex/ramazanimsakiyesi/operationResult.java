/*
 * Carries an operation's outcome: State stays false with a default error message until
 * CustomSuccess sets it true; Result holds any payload.
 */
package com.nortadex.ramazanimsakiyesi;

public class operationResult<T> {
    public boolean State = false;
    public String ErrorMessage = "Hata oluştu!";
    public String SuccessMessage;
    public T Result;

    public void CustomSuccess(String message) {
        State = true;
        SuccessMessage = message;
    }

    public void CustomError(String message) {
        State = false;
        ErrorMessage = message;
    }
}
