package com.qiniu.logger;

public class Logger {
    private static final String PREFIX_AGENT = "[ant]";
    /**
     * Every static method does nothing while this is null. Assign an implementation to enable
     * output.
     */
    public static ILog logImpl = null;

    public Logger() {
    }

    @Deprecated
    public static void d(String content) {
        if (logImpl != null) {
            logImpl.d(content);
        }
    }

    @Deprecated
    public static void d(String tag, String content) {
        if (logImpl != null) {
            logImpl.d(tag, content);
        }
    }

    public static void info(String content) {
        if (logImpl != null) {
            logImpl.log("[Info]: " + content);
        }
    }

    public static void error(String content) {
        if (logImpl != null) {
            logImpl.log("[Error]: " + content);
        }
    }

    @Deprecated
    public static void event(EventBase eventBase) {
        if (logImpl != null) {
            // Simple class name and toSimpleString are joined with no separator, e.g.
            // "[Event-info]: FooEvent" followed directly by the event text.
            logImpl.log("[Event-info]: " + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    public static void agentDebug(Category category, String message) {
        if (logImpl != null) {
            // Debug goes through d, while agentWarn, agentError and agentInfo go through log.
            // Example: "[agent][task]started".
            logImpl.d("[agent]" + category.toString() + message);
        }
    }

    public static void agentWarn(Category category, String message) {
        if (logImpl != null) {
            logImpl.log("[warning]" + "[agent]" + category.toString() + message);
        }
    }

    public static void agentError(Category category, String message) {
        if (logImpl != null) {
            logImpl.log("[error]" + "[agent]" + category.toString() + message);
        }
    }

    /**
     * The only instance method. It writes msg with no prefix.
     */
    public void log(String msg) {
        if (logImpl != null) {
            logImpl.log(msg);
        }

    }

    public static void agentInfo(Category category, String message) {
        if (logImpl != null) {
            logImpl.log("[agent]" + category.toString() + message);
        }
    }

    @Deprecated
    public static void eventWarn(EventBase eventBase) {
        if (logImpl != null) {
            logImpl.log("[Event-Warn]-------->" + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    @Deprecated
    public static void eventInfo(EventBase eventBase) {
        if (logImpl != null) {
            logImpl.log("[Event-info]:" + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    @Deprecated
    public static void eventError(EventBase eventBase) {
        if (logImpl != null) {
            logImpl.log("[Event-Error]--------->" + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    @Deprecated
    public static void eventLifecycle(EventBase eventBase) {
        if (logImpl != null) {
            logImpl.log("[Event-Lifecycle]:" + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    @Deprecated
    public static void eventSDKCallBack(EventBase eventBase) {
        if (logImpl != null) {
            logImpl.log("[Event-sdk-call]:" + eventBase.getClass().getSimpleName() + eventBase.toSimpleString());
        }
    }

    @Deprecated
    public static void eventSuccessScheduler(String id, int times) {
        if (logImpl != null) {
            // Example: id "sync", times 3 gives "[Scheduler] ->  name:sync times: 3".
            logImpl.log("[Scheduler] ->  name:" + id + " times: " + times);
        }
    }

    /**
     * toString returns the bracketed tag, which is placed directly in front of every agent
     * message.
     */
    public enum Category {
        TASK("[task]");

        private final String name;

        Category(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
