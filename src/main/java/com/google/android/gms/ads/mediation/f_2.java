/*
 * A base object holding an extras Bundle, a view, two boolean flags with final accessors, and
 * empty hook methods for subclasses to override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.du;

import java.util.Map;

@Deprecated
@du
public class f_2 {
    /**
     * Created along with the object, so c() returns a non-null Bundle unless a subclass replaces
     * the field.
     */
    protected Bundle c = new Bundle();
    protected View d;
    protected boolean b;
    protected boolean a;
    private com.google.android.gms.ads.j_2 f;
    private View e;
    private boolean g;

    /**
     * These hooks have empty bodies, so calling them on this class does nothing.
     */
    @Deprecated
    public void a(View view) {
    }

    public void a(View view, Map<String, View> views, Map<String, View> otherViews) {
    }

    public void b(View view) {
    }

    public void c(View view) {
    }

    public void e() {
    }

    public boolean h() {
        return this.g;
    }

    public final void a(com.google.android.gms.ads.j_2 value) {
        this.f = value;
    }

    /**
     * a(boolean) and a() pair over field a, and b(boolean) and b() pair over field b.
     */
    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public View d() {
        return this.d;
    }

    public final Bundle c() {
        return this.c;
    }

    public final View f() {
        return this.e;
    }

    public final com.google.android.gms.ads.j_2 g() {
        return this.f;
    }


}
