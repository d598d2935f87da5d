/*
 * Holds the login response as read-only nested types: a data list whose entries each wrap one
 * account profile, which in turn may point to a school carrying only a name. No setters exist, so
 * the JSON parser is the sole writer, filling private fields whose names match the response keys;
 * renaming a field silently leaves it unset.
 */
package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * The logged-in account from /account/weblogin, parsed with Gson. The login screens copy its
 * fields into the RiderCookie preferences.
 */
public class AccountInfoBean {

    /**
     * Null rather than an empty list when the response has no "data" key, so reading entry 0 needs
     * both a null and a size check.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private AccountBean account;

        public AccountBean getAccount() {
            return account;
        }

        /**
         * The account's profile. sex is 1 or 2; school may be null.
         */
        public static class AccountBean {

            private String accountId;
            private String phone;
            private String nickname;
            /**
             * A missing "sex" key leaves this at 0, which is neither of the two values the profile
             * uses.
             */
            private int sex;
            /**
             * Kept as the server's text, not parsed into a number.
             */
            private String age;
            private String birthday;
            private String identityCards;
            private String grade;
            private String sid;
            private String schoolId;
            private String major;
            private String icon;
            private SchoolBean school;

            public String getAccountId() {
                return accountId;
            }

            public String getPhone() {
                return phone;
            }

            public String getNickname() {
                return nickname;
            }

            public int getSex() {
                return sex;
            }

            public String getAge() {
                return age;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getIdentityCards() {
                return identityCards;
            }

            public String getGrade() {
                return grade;
            }

            public String getSid() {
                return sid;
            }

            public String getSchoolId() {
                return schoolId;
            }

            public String getMajor() {
                return major;
            }

            public String getIcon() {
                return icon;
            }

            public SchoolBean getSchool() {
                return school;
            }

            /**
             * Only the school's name is mapped; any other keys in that JSON object are dropped by
             * the parser.
             */
            public static class SchoolBean {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
