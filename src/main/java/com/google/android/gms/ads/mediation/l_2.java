/*
 * A data holder with string, list, number, view and flag fields, each set or read through
 * short-named final accessors. It also has empty hook methods that subclasses may override. Setter
 * and getter names do not line up, so match them by field rather than by name.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.du;

import java.util.List;
import java.util.Map;

@du
public class l_2 {
    private String a;
    private List<com.google.android.gms.ads.formats.b_2.b_3> b;
    private String c;
    private com.google.android.gms.ads.formats.b_2.b_3 d;
    private String e;
    private String f;
    private String h;
    private String i;
    private Double g;
    private com.google.android.gms.ads.j_2 j;
    private boolean k;
    private View l;
    private View m;
    private Object n;
    private boolean p;
    private boolean q;
    /**
     * Only o starts non-null; every other reference field is null until it is assigned.
     */
    private Bundle o = new Bundle();

    /**
     * Empty hook methods; on this class they do nothing.
     */
    public void a(View view) {
    }

    public void a(View view, Map<String, View> views, Map<String, View> otherViews) {
    }

    public void b(View view) {
    }

    public void r() {
    }

    public boolean k() {
        return this.k;
    }

    /**
     * a(boolean) writes p and b(boolean) writes q; p() and q() read them back.
     */
    public final void a(boolean value) {
        this.p = value;
    }

    public final void b(boolean value) {
        this.q = value;
    }

    public final void a(com.google.android.gms.ads.j_2 value) {
        this.j = value;
    }

    public final String a() {
        return this.a;
    }

    public final void a(String value) {
        this.a = value;
    }

    public final List<com.google.android.gms.ads.formats.b_2.b_3> b() {
        return this.b;
    }

    /**
     * Stores the given list reference as is, and b() returns that same list.
     */
    public final void a(List<com.google.android.gms.ads.formats.b_2.b_3> value) {
        this.b = value;
    }

    public final String c() {
        return this.c;
    }

    /**
     * b(String) writes c, which c() reads. In the same way, c, d, e and f taking a String write e,
     * f, h and i, which e(), f(), h() and i() read.
     */
    public final void b(String value) {
        this.c = value;
    }

    public final com.google.android.gms.ads.formats.b_2.b_3 d() {
        return this.d;
    }

    public final void a(com.google.android.gms.ads.formats.b_2.b_3 value) {
        this.d = value;
    }

    public final String e() {
        return this.e;
    }

    public final void c(String value) {
        this.e = value;
    }

    public final String f() {
        return this.f;
    }

    public final void d(String value) {
        this.f = value;
    }

    public final Double g() {
        return this.g;
    }

    /**
     * A boxed Double, so g() returns null until a value is set.
     */
    public final void a(Double value) {
        this.g = value;
    }

    public final String h() {
        return this.h;
    }

    public final void e(String value) {
        this.h = value;
    }

    public final String i() {
        return this.i;
    }

    public final void f(String value) {
        this.i = value;
    }

    public final com.google.android.gms.ads.j_2 j() {
        return this.j;
    }

    public View l() {
        return this.l;
    }

    public final View m() {
        return this.m;
    }

    public final Object n() {
        return this.n;
    }

    public final void a(Object value) {
        this.n = value;
    }

    public final Bundle o() {
        return this.o;
    }

    public final boolean p() {
        return this.p;
    }

    public final boolean q() {
        return this.q;
    }


}
