/*
 * Models a scanned sign-in code as an outer holder wrapping one nested Content, whose five fields
 * are set and read through plain accessors.
 */
package com.belsario.zbdxt.entity;

/**
 * 签到二维码内容
 */
public class QrCodeData {

    /**
     * Null until setContent runs, so a caller reading getContent().getUrl() must check it first.
     */
    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Static, so a Content can be built without an enclosing QrCodeData.
     */
    public static class Content {
        private String url;
        private String activeId;
        /**
         * A primitive long, so an absent value reads as 0 rather than null, unlike the String
         * fields beside it.
         */
        private long qrCodeTime;
        private String qdqtJdid;
        private String mark;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getActiveId() {
            return activeId;
        }

        public void setActiveId(String activeId) {
            this.activeId = activeId;
        }

        public long getQrCodeTime() {
            return qrCodeTime;
        }

        public void setQrCodeTime(long qrCodeTime) {
            this.qrCodeTime = qrCodeTime;
        }

        public String getQdqtJdid() {
            return qdqtJdid;
        }

        public void setQdqtJdid(String qdqtJdid) {
            this.qdqtJdid = qdqtJdid;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }
    }
}
