/*
 * Process-wide mutable static fields for user, device and client details; each is null until
 * assigned.
 */
package org.ql.bundle.constant;

public class QLConstant {
    public static String smc_user_account,
            smc_user_mobile,smc_client_model,
            smc_connect_mode,smc_client_version,
            smc_imei,smc_imsi;
    public static String smc_rid;
    public static Integer portalId;
}
