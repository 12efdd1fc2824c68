/*
 * The local order list is loaded from the settings file in onCreateApplication. After that, each
 * add, remove or state change rewrites the whole list as one JSON string. setPayOrder holds the
 * current order, and reqDelivery marks that same object as paid and adds it to the list. The
 * changing methods are synchronized on the plugin instance. save() does nothing before
 * onCreateApplication, so orders changed earlier live only in memory.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;
import android.app.Application;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.util.PayOrderInfo;
import com.fenrovan.yuki.util.SharedInfoService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the pay order plugins. It keeps the current order and the local order list, which is
 * stored as JSON so that orders survive until a later queryOwnedPurchases. Orders are matched by
 * cpOrderId. State 1: paid, to be handed to the game; state 2: delivered, notice not confirmed.
 */
public abstract class PayOrderBase extends BasePlugin implements IPayOrder {
    /**
     * This key in the SharedInfoService file holds the JSON array of orders.
     */
    private static final String KEY_PAY_ORDER_LIST = "__key_PayOrderList";

    protected PayOrderInfo _payOrderInfo;
    protected List<PayOrderInfo> payOrderList = new ArrayList<>();
    protected Activity gameActivity;
    private Application application;

    @Override
    public QuaneFenManager.PluginType getType() {
        return QuaneFenManager.PluginType.PayOrder;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreateApplication(Application application) {
        this.application = application;
        // An empty string means nothing was stored yet, and the list then stays the empty
        // ArrayList. A parse that yields null also keeps it.
        String json = SharedInfoService.getInstance(application).getString(KEY_PAY_ORDER_LIST, "");
        if (!json.isEmpty()) {
            List<PayOrderInfo> list = new Gson().fromJson(json, new TypeToken<List<PayOrderInfo>>() {}.getType());
            if (list != null) payOrderList = list;
        }
    }

    @Override
    public void onCreateActivity(Activity activity) {
        this.gameActivity = activity;
    }

    @Override
    public void setPayOrder(PayOrderInfo payInfo) {
        this._payOrderInfo = payInfo;
    }

    @Override
    public void reqDelivery(IReqResult<DeliveryRes> callback) {
        // Without a current order this returns at once.
        if (_payOrderInfo == null) return;
        // This changes the object given to setPayOrder itself, so every holder of that object sees
        // state 1.
        _payOrderInfo.state = 1;
        addOrder(payOrderList, _payOrderInfo);
    }

    @Override
    public synchronized void addOrder(List<PayOrderInfo> list, PayOrderInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).cpOrderId.equals(info.cpOrderId)) {
                list.set(i, info);
                save();
                return;
            }
        }
        list.add(info);
        save();
    }

    @Override
    public synchronized void removeOrder(List<PayOrderInfo> list, List<String> cpOrderIds) {
        // Removing through the iterator avoids a ConcurrentModificationException. The list is
        // saved even when nothing matched.
        Iterator<PayOrderInfo> it = list.iterator();
        while (it.hasNext()) {
            if (cpOrderIds.contains(it.next().cpOrderId)) it.remove();
        }
        save();
    }

    /**
     * Every order whose id is in cpOrderIds gets the given state, and all other orders keep
     * theirs.
     */
    public synchronized void changeOrderState(List<PayOrderInfo> list, List<String> cpOrderIds, int state) {
        for (PayOrderInfo info : list) {
            if (cpOrderIds.contains(info.cpOrderId)) info.state = state;
        }
        save();
    }

    @Override
    public synchronized PayOrderInfo getOrder(String cpOrderId) {
        // This is a linear search of the plugin's own list that returns the first match, or null
        // when none matches.
        for (PayOrderInfo info : payOrderList) {
            if (info.cpOrderId.equals(cpOrderId)) return info;
        }
        return null;
    }

    @Override
    public List<PayOrderInfo> getPayOrderList() {
        // The live list is returned, so edits made through it skip both the lock and save().
        return payOrderList;
    }

    @Override
    public boolean isMissOrder() {
        // Any stored order counts, whatever its state.
        return !payOrderList.isEmpty();
    }

    private void save() {
        // The application is null until onCreateApplication has run, and there is no settings file
        // to write before then.
        if (application == null) return;
        SharedInfoService.getInstance(application).setString(KEY_PAY_ORDER_LIST, new Gson().toJson(payOrderList));
    }
}
