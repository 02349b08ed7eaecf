package com.lanravio.sevenlover.api.response;

/**
 * 会员到期时间: the same is_vip, status and end_time as in UserInfoResult.
 */
public class VipExpiredTime implements ResponseBody {
    private int is_vip;
    private int status;
    private String end_time;

    /**
     * VIP has run out unless is_vip is 1.
     */
    public boolean expired() {
        return is_vip != 1;
    }

    public int getStatus() {
        return status;
    }

    public String getEnd_time() {
        return end_time;
    }
}
