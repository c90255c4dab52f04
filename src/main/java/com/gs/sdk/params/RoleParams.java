/*
 * Mutable bean for one role. Most fields are write-only from outside: only the server and role
 * identity fields have getters. toString prints dataType plus those same identity fields.
 */
package com.gs.sdk.params;

/**
 * A game role as the game reports it (GSWrapperPlatform createRole/enterGame/levelUp/updateRole).
 */
public class RoleParams {

    /**
     * dataType can be set but has no getter, so it is seen only through toString.
     */
    private int dataType;
    /**
     * The server id is a long while roleLevel is a String, so callers convert, for example, level
     * 30 to "30" before setting it.
     */
    private long serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    /**
     * roleCreateTime and roleLevelUpTime are longs with no getters, and each is stored exactly as
     * given, with no unit conversion.
     */
    private long roleCreateTime;
    private int moneyNum;
    private String partyID;
    private String partyMasterID;
    private String partyMasterName;
    private String partyName;
    private String power;
    private String professionID;
    private String vip;
    private String professionName;
    private long roleLevelUpTime;
    private int roleGender;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getServerID() {
        return serverID;
    }

    public void setServerID(long serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public void setPartyMasterID(String partyMasterID) {
        this.partyMasterID = partyMasterID;
    }

    public void setPartyMasterName(String partyMasterName) {
        this.partyMasterName = partyMasterName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    /**
     * Prints only identity fields and leaves out party, profession, power, vip, money, gender and
     * the times, so two roles that differ only in those fields log the same.
     */
    @Override
    public String toString() {
        return "RoleParams{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
