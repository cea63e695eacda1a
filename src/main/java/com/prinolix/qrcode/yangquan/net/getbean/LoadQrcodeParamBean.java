/*
 * Read-only model of the city parameter configuration, filled by reflection from the server's
 * JSON; each private field name matches a JSON key. It has getters only, no setters. The whole
 * configuration sits under cityQrParamConfig. The BusCall requests take this bean in their
 * constructors, and PaytypePrepayBean rows carry the code and name of its pay ways.
 */
package com.prinolix.qrcode.yangquan.net.getbean;

import java.util.List;

/** The city parameter configuration. */
public class LoadQrcodeParamBean {
    /**
     * Null when the JSON has no cityQrParamConfig object, so callers must check before reading the
     * nested values.
     */
    private CityQrParamConfigBean cityQrParamConfig;

    public CityQrParamConfigBean getCityQrParamConfig() {
        return cityQrParamConfig;
    }

    public static class CityQrParamConfigBean {
        private String paramVersion;
        /**
         * All values here are kept as strings, amounts included. Callers convert them themselves.
         */
        private String qrPayType;
        private String allowLowestAmt;
        private String rechargeAmount;
        /**
         * Null if the key is absent; there is no empty-list default.
         */
        private List<PayWayBean> payWay;

        public String getParamVersion() {
            return paramVersion;
        }

        public String getQrPayType() {
            return qrPayType;
        }

        public String getAllowLowestAmt() {
            return allowLowestAmt;
        }

        public String getRechargeAmount() {
            return rechargeAmount;
        }

        public List<PayWayBean> getPayWay() {
            return payWay;
        }

        /**
         * One pay way with its code, name and type, all strings.
         */
        public static class PayWayBean {
            private String payWayCode;
            private String payWayName;
            private String payWayType;

            public String getPayWayCode() {
                return payWayCode;
            }

            public String getPayWayName() {
                return payWayName;
            }

            public String getPayWayType() {
                return payWayType;
            }
        }
    }
}
