package com.qiniu.upd.feature_web;

import com.therouter.TheRouter;
import com.therouter.inject.DebugOnlyKt;
import com.therouter.router.AutowiredItem;
import com.therouter.router.RouteItem;
import com.therouter.router.RouteMapKt;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * WebActivity's TheRouter route "/web/WebPage" and its autowired "url", registered at run time
 * through TheRouter's route map and autowired index: the classes its annotation processor makes
 * are found only by its Gradle plug-in or by scanning dex files, and this build has neither.
 */
public class WebRoute {
    public static final String PATH = "/web/WebPage";

    public static void register() {
        RouteMapKt.addRouteItem(new RouteItem(PATH, WebActivity.class.getName(), "", "web page"));
        try {
            DebugOnlyKt.getAutowiredIndex().put(WebActivity.class,
                    WebRoute.class.getMethod("autowiredInject", Object.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills WebActivity.url from the navigation's "url" through TheRouter's parsers. */
    public static void autowiredInject(Object obj) {
        WebActivity target = (WebActivity) obj;
        String type = String.class.getName();
        AutowiredItem item = new AutowiredItem(type, "url", 0, "", WebActivity.class.getName(), "url", false, "");
        for (AutowiredParser parser : TheRouter.getParserList()) {
            String url = parser.parse(type, target, item);
            if (url != null) {
                target.url = url;
                return;
            }
        }
    }
}
