/*
 * Wraps the list of AppAuthItem entries given to the constructor and returns it as stored, without
 * copying. Each entry pairs a boxed Integer category with a boxed Boolean enable, so either may be
 * null.
 */
package com.zaldetra.funnysdk.auth.entity;

import java.util.List;

public class InitializeInfoBean {
    private List<AppAuthItem> app_auth_item;
    public InitializeInfoBean(List<AppAuthItem> app_auth_item) {
        this.app_auth_item = app_auth_item;
    }

    public List<AppAuthItem> getAppAuthItem() {
        return app_auth_item;
    }

    @Override
    public String toString() {
        // The list's own toString calls each AppAuthItem.toString, producing nested text.
        return "InitializeInfoBean{" +
                "app_auth_item=" + app_auth_item +
                '}';
    }

    public static class AppAuthItem{
        private Integer category;
        private Boolean enable;
        public AppAuthItem(Integer category, Boolean enable) {
            this.category = category;
            this.enable = enable;
        }

       public Integer getCategory(){
            return category;
       }

        public Boolean getEnable() {
            return enable;
        }

        @Override
        public String toString() {
            return "AppAuthItem{" +
                    "category=" + category +
                    ", enable=" + enable +
                    '}';
        }
    }

}
