/*
 * Startup settings shaped like the config JSON: a school list, Android upgrade info, and the
 * agreement and privacy texts with their popup wording.
 */
package com.torronex.gthkt.network.startup;

import java.util.List;

public class StartupConfig {
    public List<School> school;
    public Upgrade upgrade;
    public Pact pact;

    public static class Upgrade {
        /**
         * The upgrade section holds only this android entry; other keys have no field.
         */
        public UpgradeInfo android;
    }

    public static class Pact {
        public String userAgreement;//用户协议
        public String privacyPolicy;//隐私政策
        public String popText;//弹框内容
    }

    public static class UpgradeInfo {
        public String version;
        public String text;
        public String apkUrl;
        public boolean enable;//app升级
        public boolean compulsory;//强制升级
    }

    public static class School {
        public int id;
        public String global;
        public String local;
        public String name;
    }
}
