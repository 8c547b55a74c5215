// Stand-in for the R class of the Umeng library package (com.umeng.R), as the app uses it: in a
// merged Android build a library's R ids are the app's, so each entry is the app resource of that
// name (ResourceIds is the R.id part, named so by the decompiler). Ids are read from the app's R by
// name, so the stand-in needs no resource declaration of its own (0 while no layout defines one).
package com.umeng;

public final class R {

    public static final class string {
        public static final int app_name = com.fengyou.books.R.string.app_name;
    }

    public static final class ResourceIds {
        public static final int webView = appId("webView");

        private static int appId(String name) {
            try {
                return Class.forName("com.fengyou.books.R$id").getField(name).getInt(null);
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }
    }
}
