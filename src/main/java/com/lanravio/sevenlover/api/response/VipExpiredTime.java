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

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
