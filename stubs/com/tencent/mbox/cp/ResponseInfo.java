package com.tencent.mbox.cp;

/**
 * Stand-in for the game-centre client's ResponseInfo (not served as a package): the answer to a
 * request, a result code ("0" done, "-1" not yet, "" failed) and its text.
 */
public class ResponseInfo
{
    private final String code;
    private final String message;

    public ResponseInfo(String code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public String getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}
