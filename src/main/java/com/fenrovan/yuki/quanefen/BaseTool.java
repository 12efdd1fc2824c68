/*
 * Base for tool plugins: reports the TOOLS type, turns charge reporting off, and ignores
 * chargeReport and setUserId unless a subclass overrides them.
 */
package com.fenrovan.yuki.quanefen;

public abstract class BaseTool extends BasePlugin implements ITools {
    @Override
    public QuaneFenManager.PluginType getType() {return QuaneFenManager.PluginType.TOOLS;}


    @Override
    public boolean enableChargeReport() {
        return false;
    }

    @Override
    public void chargeReport(String cpOrderID, String productID, int gear, String currency, float price, String level) {

    }

    @Override
    public void setUserId(String userId) {

    }
}
