package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the carrier's SMS billing SDK (not served as a package). It only builds the fee
 * codes and the destination port from its arguments and the JAD properties FeeMode, ChannelFirst,
 * ChannelSecond, InterChannel, Term, QQ and SmsPort; it never takes or grants a payment.
 */
public class QQSMS
{
    private final MIDlet midlet;

    public QQSMS(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    private String property(String name)
    {
        String value = midlet.getAppProperty(name);
        return value == null ? "0" : value;
    }

    /** 1 when the JAD asks for fee codes (getDoFeeCode), else 0 (requestSMS). */
    public int getFeeMode()
    {
        return "1".equals(midlet.getAppProperty("FeeMode")) ? 1 : 0;
    }

    public String getChannelFirst()
    {
        return property("ChannelFirst");
    }

    public String getChannelSecond()
    {
        return property("ChannelSecond");
    }

    public String getInterChannel()
    {
        return property("InterChannel");
    }

    public String getTerm()
    {
        return property("Term");
    }

    public String getQQ()
    {
        return property("QQ");
    }

    /** The message text for a fee of price yuan, and the port it goes to. */
    public String[] requestSMS(int price)
    {
        return new String[]{"FEE" + price, property("SmsPort")};
    }

    /** The fee code for an item's fee code on a channel, and the port it goes to. */
    public String[] getDoFeeCode(int feeCode, int channel)
    {
        return new String[]{channel + " " + feeCode, property("SmsPort")};
    }
}
