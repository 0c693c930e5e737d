/*
 * Holds a member profile with two optional nested records, identity verification (MemberAu) and
 * company (Company), and parses all of them from one JSON object in getUser. Nested objects are
 * read only when their value is neither JSON null nor empty. They are filled field by field here
 * rather than by separate factories. A static instance and a static token are shared by the whole
 * process, and getUserId checks that static instance, not this object, before returning the stored
 * id.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class User    {

    /**
     * Process-wide instance, created eagerly, so it stays non-null until some code assigns null to
     * it; getUserId depends on that.
     */
    public static User user=new User();

    /**
     * Shared token string; null until assigned, and nothing in this class sets it.
     */
    public static String token;

    private String userId;

    private String telphone;

    private String nickName;

    private String logoImg;

    private String address;

    private int level;

    private int credibility;

    private int integral;

    private String alipayAccount;

    private int isAu;

    private MemberAu memberAu;

    private Company company;

    /**
     * Checks the static field user, not this object. While User.user is non-null, any instance
     * returns its own userId, which may itself be null. Only after User.user is set to null does
     * every instance return "0".
     */
    public String getUserId() {
        if(user!=null){

            return userId;
        }else{
            return "0";
        }

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCredibility() {
        return credibility;
    }

    public void setCredibility(int credibility) {
        this.credibility = credibility;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public int getIsAu() {
        return isAu;
    }

    public void setIsAu(int isAu) {
        this.isAu = isAu;
    }

    public MemberAu getMemberAu() {
        return memberAu;
    }

    public void setMemberAu(MemberAu memberAu) {
        this.memberAu = memberAu;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Builds a User from a JSON object, returning null if a key is missing, an int field is not an
     * int, or a nested value that is present is not a JSON object. Each text value is formed by
     * appending an empty string, so {"userId":7} gives userId "7" and a JSON null gives the text
     * "null".
     */
    public static User getUser(JSONObject member) {
        User user = null;
        try {
            user = new User();
            user.setUserId(member.get("userId")+"");
            user.setNickName(member.get("nickName")+"");
            user.setTelphone(member.get("telphone")+"");
            user.setLogoImg(member.get("logoImg")+"");
            user.setLevel(member.getInt("level"));
            user.setAddress(member.get("address")+"");
            user.setAlipayAccount(member.get("alipayAccount")+"");
            user.setCredibility(member.getInt("credibility"));
            user.setIntegral(member.getInt("integral"));
            user.setIsAu(member.getInt("isAu"));

            // A memberAu of JSON null or empty text leaves memberAu unset. Otherwise the text is
            // parsed again as a JSON object and every key read below becomes required, so a
            // missing auStatus, for instance, makes the whole user null.
            String memberAu_str=member.get("memberAu")+"";
            if(!"null".equals(memberAu_str)&&!"".equals(memberAu_str)){
                JSONObject memberAu=new JSONObject(memberAu_str);
                MemberAu maintainerAu = new MemberAu();
                maintainerAu.setIdentityName(memberAu.get("identityName")+"");
                maintainerAu.setIdentityCode(memberAu.get("identityCode")+"");
                maintainerAu.setFrontImg(memberAu.get("frontImg")+"");
                maintainerAu.setBehindImg(memberAu.get("behindImg")+"");
                maintainerAu.setAuStatus(memberAu.getInt("auStatus"));
                maintainerAu.setAuTime(memberAu.get("auTime")+"");
                maintainerAu.setRemark(memberAu.get("remark")+"");
                user.setMemberAu(maintainerAu);
            }

            // Company follows the same optional rule; once its object is present, all eight keys
            // read below are required.
            String Company_str=member.get("company")+"";
            if(!"null".equals(Company_str)&&!"".equals(Company_str)){
                JSONObject Company=new JSONObject(Company_str);
                Company company = new Company();
                company.setCompanyName(Company.get("companyName")+"");
                company.setBossName(Company.get("bossName")+"");
                company.setAddress(Company.get("address")+"");
                company.setPhone(Company.get("phone")+"");
                company.setFax(Company.get("fax")+"");
                company.setPost(Company.get("post")+"");
                company.setCompanyImg(Company.get("companyImg")+"");
                company.setIsAu(Company.getInt("isAu"));
                user.setCompany(company);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure anywhere, even inside memberAu or company, drops the whole user.
            user = null;
        }
        return user;
    }


    /**
     * Plain holder for identity verification data; getUser fills it directly through these
     * setters.
     */
    public static class MemberAu{
        private String identityName;
        private String identityCode;
        private String frontImg;
        private String behindImg;
        private String businessImg;
        private int auStatus;
        private String auTime;
        private String remark;


        public String getIdentityName() {
            return identityName;
        }

        public void setIdentityName(String identityName) {
            this.identityName = identityName;
        }

        public String getIdentityCode() {
            return identityCode;
        }

        public void setIdentityCode(String identityCode) {
            this.identityCode = identityCode;
        }

        public String getFrontImg() {
            return frontImg;
        }

        public void setFrontImg(String frontImg) {
            this.frontImg = frontImg;
        }

        public String getBehindImg() {
            return behindImg;
        }

        public void setBehindImg(String behindImg) {
            this.behindImg = behindImg;
        }

        public String getBusinessImg() {
            return businessImg;
        }

        public void setBusinessImg(String businessImg) {
            this.businessImg = businessImg;
        }

        public int getAuStatus() {
            return auStatus;
        }

        public void setAuStatus(int auStatus) {
            this.auStatus = auStatus;
        }

        public String getAuTime() {
            return auTime;
        }

        public void setAuTime(String auTime) {
            this.auTime = auTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Plain holder for company data. fax is stored as one string and split on demand by getFax0
     * and getFax1.
     */
    public static class Company{
        private String companyName;
        private String bossName;
        private String address;
        private String phone;
        private String fax;
        private String companyImg;
        private int isAu;
        private String post;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getBossName() {
            return bossName;
        }

        public void setBossName(String bossName) {
            this.bossName = bossName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFax() {
            return fax;
        }

        /**
         * Splits fax on "-" and returns the first piece only when there are at least two pieces.
         * "010-12345678" gives "010", while "12345678" or "010-" (String.split drops the trailing
         * empty piece) give "". fax must be non-null.
         */
        public String getFax0() {
            String[] faxs=fax.split("-");
            return faxs.length>1?fax.split("-")[0]:"";
        }

        /**
         * Returns the second piece under the same rule, so "010-12345678" gives "12345678". With
         * more than one dash, as in "010-1234-5", only "1234" is returned and the rest is dropped.
         */
        public String getFax1() {

            String[] faxs=fax.split("-");
            return faxs.length>1?fax.split("-")[1]:"";
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public String getCompanyImg() {
            return companyImg;
        }

        public void setCompanyImg(String companyImg) {
            this.companyImg = companyImg;
        }

        public int getIsAu() {
            return isAu;
        }

        public void setIsAu(int isAu) {
            this.isAu = isAu;
        }

        public String getPost() {
            return post;
        }

        public void setPost(String post) {
            this.post = post;
        }
    }
}
