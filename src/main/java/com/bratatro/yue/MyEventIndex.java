/*
 * Maps each subscriber class to a prebuilt description of its event-handling methods, so EventBus
 * can look them up instead of scanning each class. The static block fills one shared map once, at
 * class load, through putIndex, and getSubscriberInfo only reads it afterwards. Each entry names a
 * method by string together with its event type and delivery thread, so renaming a handler or
 * changing its parameter type without updating the matching entry here breaks that lookup.
 */
package com.bratatro.yue;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** EventBus subscriber index listing the subscribing classes and their event methods. */
public class MyEventIndex implements SubscriberInfoIndex {
    /**
     * Written only during static initialization; every later access is a read through
     * getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks EventBus to also consult the superclass for its own entry. Every
        // handler listed in this block is delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.home.HomeFgt.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHomeRefreshEvent", com.bratatro.ehugroup.eventbus.HomeRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onApplyStatusEvent", com.bratatro.ehugroup.eventbus.ApplyStatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.mine.MineFgt.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginInfoChanged", com.bratatro.ehugroup.eventbus.LoginInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // The extra 0 and true set priority 0 and sticky delivery, so this handler also receives
        // the most recently posted ScanResultEvent when it registers.
        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.home.pickup.PickUpListAct.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onScanSuccessEvent", com.bratatro.ehugroup.eventbus.ScanResultEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.order.OrderFgt.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeListStatus", com.bratatro.ehugroup.eventbus.GoodsListStatusChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.home.returngoods.ReturnGoodsListAct.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApplyStatusEvent", com.bratatro.ehugroup.eventbus.ApplyStatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.order.OrderListFgt.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeListStatus", com.bratatro.ehugroup.eventbus.GoodsListStatusChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.bratatro.ehugroup.module.order.all.OrderDetaiAct.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApplyStatusEvent", com.bratatro.ehugroup.eventbus.ApplyStatusEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * A second entry for the same class replaces the first, because HashMap.put overwrites the
     * existing key.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any class not registered above.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
