package com.prinolix.qrcode.yangquan.parent;

/** A title screen whose content runs under the title bar's background. */
public abstract class BackgroundTitleActivity extends NormalTitleActivity {
}
