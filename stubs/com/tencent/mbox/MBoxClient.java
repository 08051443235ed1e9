package com.tencent.mbox;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

/**
 * Stand-in for the game-centre client (not served as a package). It keeps the scores uploaded
 * in this run, one record a nickname with its best score, and answers the leaderboard request
 * (2005) from them, as "score|nickname|#|" records, best first. Answers go to the listener on a
 * thread of their own, as a network client's would. The portal (startMBox) is a host program,
 * so it does nothing here.
 */
public class MBoxClient
{
    private final InfoListener listener;
    private final Vector scores = new Vector();
    private final Vector names = new Vector();

    public MBoxClient(MIDlet midlet, Display display, Canvas canvas, InfoListener listener, int width, int height,
            int softKeyLeft, int softKeyRight, int gameId, int channelId, String extra)
    {
        this.listener = listener;
    }

    public void uploadUserData(int points, String nickname, int arg2, int arg3, String arg4, String arg5, String honors)
    {
        // No account is signed in on this host, so a nameless upload is shown as this phone's.
        String name = nickname == null || nickname.length() == 0 ? "本机" : nickname;
        synchronized (names)
        {
            int old = names.indexOf(name);
            if (old < 0 || ((Integer) scores.elementAt(old)).intValue() < points)
            {
                if (old >= 0)
                {
                    names.removeElementAt(old);
                    scores.removeElementAt(old);
                }
                int i = 0;
                while (i < scores.size() && ((Integer) scores.elementAt(i)).intValue() >= points)
                {
                    i++;
                }
                scores.insertElementAt(new Integer(points), i);
                names.insertElementAt(name, i);
            }
        }
        answer(0, "0", "上传成功：" + points + "点积分" + (honors == null || honors.length() == 0 ? "" : "，成就 " + honors));
    }

    public void requestData(int requestId)
    {
        if (requestId != 2005)
        {
            answer(0, "", "未知请求 " + requestId);
            return;
        }
        StringBuffer table = new StringBuffer();
        synchronized (names)
        {
            for (int i = 0; i < names.size(); i++)
            {
                table.append(scores.elementAt(i)).append('|').append(names.elementAt(i)).append("|#|");
            }
        }
        answer(0, "0", table.toString());
    }

    public void startMBox(int arg0, int arg1)
    {
    }

    private void answer(final int responseCode, final String code, final String message)
    {
        new Thread()
        {
            public void run()
            {
                listener.notify(responseCode, new ResponseInfo(code, message));
            }
        }.start();
    }
}
