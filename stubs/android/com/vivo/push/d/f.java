// Stand-in for the vivo push client (com.vivo.push.d.f, result callback of task e): called members only.
package com.vivo.push.d;

final class f {
    final e task;

    f(e task) {
        this.task = task;
    }
}
