/*
 * Unchecked exception that carries an int error code. BaseXmlHandler reads the code with
 * getErrorCode and passes it to handleError.
 */
package com.bravara.isz.androidcockpit.service.handler;

public class HandlerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int mErrorCode;

    public HandlerException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public HandlerException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    public HandlerException(String detailMessage, int errorCode) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public HandlerException(Throwable throwable, int errorCode) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return super.getLocalizedMessage();
    }

    /**
     * Appends the code to the message text. For example, message "Leere Rückgabe" with code 7
     * gives "Leere Rückgabe_ErrorCode[7]", and after the code-only constructor the message part is
     * "null". getLocalizedMessage delegates to Throwable, which returns getMessage, so it carries
     * the suffix too.
     */
    @Override
    public String getMessage() {
        return super.getMessage() + "_ErrorCode[" + mErrorCode + "]";
    }

}
