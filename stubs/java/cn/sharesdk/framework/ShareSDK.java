// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; the share platforms' apps and
// servers are not here. getPlatform gives the platform of that name.
package cn.sharesdk.framework;

public class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
