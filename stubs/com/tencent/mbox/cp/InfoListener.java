package com.tencent.mbox.cp;

/**
 * Stand-in for the game-centre client's InfoListener (not served as a package): told the answer
 * to each request.
 */
public interface InfoListener
{
    void notify(int responseCode, ResponseInfo response);
}
