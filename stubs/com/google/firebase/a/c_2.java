// Stand-in for Firebase's event publisher, under the name the project's event bus implements.
package com.google.firebase.a;

public interface c_2 {
    void a(a_2<?> event);
}
