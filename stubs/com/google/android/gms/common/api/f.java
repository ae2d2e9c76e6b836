// Stand-in for Google Play services' API client (com.google.android.gms.common.api.f).
// No sign-in service is reached: c() or i() connects at once and calls the callbacks' b(Bundle);
// the achievements unlocked through it are kept in unlocked.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class f {
    private final ArrayList<b_2> callbacks;
    private boolean connected = false;
    public final ArrayList<String> unlocked = new ArrayList<>();

    private f(ArrayList<b_2> callbacks) {
        this.callbacks = callbacks;
    }

    public void c() {
        connected = true;
        for (b_2 callback : callbacks) {
            callback.b(new Bundle());
        }
    }

    public void i() {
        c();
    }

    public boolean g() {
        return connected;
    }

    public interface b_2 {
        void b(Bundle bundle);

        void c(int cause);
    }

    public interface c {
        void a(b.a.b.a.c.b_2 result);
    }

    public static class a_2 {
        private final ArrayList<b_2> callbacks = new ArrayList<>();

        public a_2(Context context) {
        }

        public a_2 a(b_2 callback) {
            callbacks.add(callback);
            return this;
        }

        public a_2 a(c listener) {
            return this;
        }

        public a_2 a(String api) {
            return this;
        }

        public f a() {
            return new f(callbacks);
        }
    }
}
