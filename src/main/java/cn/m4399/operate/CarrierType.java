/*
 * Maps the device's SIM operator to one of four carrier kinds. Each kind supplies its own default
 * logo drawable, service-provider string, privacy-protocol string and login implementation. detect
 * reads the operator code from TelephonyManager and compares it against fixed lists of codes. A
 * missing telephony service or any unlisted value falls back to Other. Other returns 0 for every
 * resource id and null for the login implementation, so callers such as LoginHolder must treat it
 * as unsupported.
 */
package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.account.onekey.wo.UnicomLoginImpl;

public enum CarrierType {
    Mobile {
        @Override
        public int getDefaultAppLogo() {
            // Resource ids are looked up by name through Res, so a renamed resource is not caught
            // at compile time.
            return Res.drawable("mobile_account_default_app_logo");
        }

        @Override
        public int getSpResource() {
            return Res.string("m4399_login_sp_mobile");
        }

        @Override
        public LoginImpl createLoginImpl() {
            return new MobileLoginImpl();
        }

        @Override
        public int getPrivacyProtocolResource() {
            return Res.string("m4399_login_privacy_protocol_mobile");
        }
    },
    Unicom {
        @Override
        public int getDefaultAppLogo() {
            return Res.drawable("unicom_account_default_app_logo");
        }

        @Override
        public int getSpResource() {
            return Res.string("m4399_login_sp_unicom");
        }

        @Override
        public LoginImpl createLoginImpl() {
            return new UnicomLoginImpl();
        }

        @Override
        public int getPrivacyProtocolResource() {
            return Res.string("m4399_login_privacy_protocol_unicom");
        }
    },
    Telecom {
        @Override
        public int getDefaultAppLogo() {
            return Res.drawable("ct_account_default_app_logo");
        }

        @Override
        public int getSpResource() {
            return Res.string("m4399_login_sp_telecom");
        }

        @Override
        public LoginImpl createLoginImpl() {
            // Telecom shares the MobileLoginImpl class with Mobile; only its resources differ.
            return new MobileLoginImpl();
        }

        @Override
        public int getPrivacyProtocolResource() {
            return Res.string("m4399_login_privacy_protocol_telecom");
        }
    },
    Other {
        @Override
        public int getDefaultAppLogo() {
            // 0 is never a valid Android resource id, so callers can test for it.
            return 0;
        }

        @Override
        public int getSpResource() {
            return 0;
        }

        @Override
        public LoginImpl createLoginImpl() {
            // This null is why LoginHolder rejects Other before calling createLoginImpl.
            return null;
        }

        @Override
        public int getPrivacyProtocolResource() {
            return 0;
        }
    };

    public static CarrierType detect() {
        TelephonyManager tm = (TelephonyManager)
                ContainerLauncher.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service there is no operator to compare, so detection ends as Other.
        if (tm == null) return Other;
        String operator = tm.getSimOperator();
        Logger.debug("************* %s", operator);
        // Constant-first equals keeps a null operator from throwing; it simply matches nothing and
        // reaches Other.
        if ("46000".equals(operator)
                || "46002".equals(operator)
                || "46004".equals(operator)
                || "46007".equals(operator)) {
            return Mobile;
        } else if ("46001".equals(operator)
                || "46006".equals(operator)
                || "46009".equals(operator)) {
            return Unicom;
        } else if ("46003".equals(operator)
                || "46005".equals(operator)
                || "46011".equals(operator)) {
            return Telecom;
        } else {
            return Other;
        }
    }

    public abstract int getDefaultAppLogo();

    public abstract int getSpResource();

    /**
     * The supported carriers return a new instance on each call; LoginHolder compares getType
     * values to decide whether to reuse its current one.
     */
    public abstract LoginImpl createLoginImpl();

    public abstract int getPrivacyProtocolResource();
}
