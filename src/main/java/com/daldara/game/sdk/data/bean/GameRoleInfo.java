/*
 * Serializable mutable record of one game role: server, identity, level, creation time, currency
 * balance, VIP, party, upload type, reincarnation and fighting capacity. Each getter and setter
 * reads or writes one field with no validation, so a string field stays null and a number stays
 * zero until it is set. toString flattens every field into one line for logging.
 */
package com.daldara.game.sdk.data.bean;

import java.io.Serializable;

public class GameRoleInfo implements Serializable {

    /**
     * 角色所在服务器 ID
     */
    private String serverId;
    /**
     * 角色所在服务器名称
     */
    private String serverName;
    /**
     * 角色 ID
     */
    private String roleId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 角色创建时间
     */
    private long roleCTime;
    /**
     * 角色游戏币余额
     */
    private float balance;
    /**
     * 角色 vip
     */
    private String roleVip;
    /**
     * 公会名称
     */
    private String partyName;

    /**
     * 上传类型
     */
    private int uploadType;

    /**
     * 角色转生
     */
    private String reincarnation;

    /**
     * 角色战力
     */
    private String fightingCapacity;

    //----------------------------- getter及setter方法-----------------------------

    public float getBalance() {
        // balance is a float, so fractional amounts are not exact: for example, 0.1f is stored as
        // about 0.10000000149.
        return balance;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    /**
     * roleCTime is a plain long with no unit fixed by this class, and it stays 0 until
     * setRoleCTime is called.
     */
    public long getRoleCTime() {
        return roleCTime;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * roleLevel, like fightingCapacity and roleVip, is kept as a String, so any numeric comparison
     * needs the caller to parse it first.
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * uploadType is a raw int that defaults to 0, and this class defines no allowed values for it.
     */
    public int getUploadType() {
        return uploadType;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are printed bare, so an unset
        // string prints as roleId='null'.
        return "GameRoleInfo{" + "serverId='" + serverId + '\'' + ", serverName='" + serverName + '\'' + ", roleId='"
                + roleId + '\'' + ", roleName='" + roleName + '\'' + ", roleLevel='" + roleLevel + '\'' + ", roleCTime=" + roleCTime
                + ", balance=" + balance + ", roleVip='" + roleVip + '\'' + ", partyName='" + partyName + '\'' + ", uploadType="
                + uploadType + ", reincarnation='" + reincarnation + '\'' + ", fightingCapacity='" + fightingCapacity + '\'' + '}';
    }
}
