package com.mirelor.schoolrider.pojo;

import java.util.List;

/**
 * App versions from /appVersion/list, parsed with Gson. The first entry is the current release.
 */
public class AboutInfoBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One release. name is "x.y.z"; link is the APK address; type 1 is optional, 2 forced.
     */
    public static class DataBean {

        private String name;
        private String content;
        private String link;
        private int type;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }
    }
}
