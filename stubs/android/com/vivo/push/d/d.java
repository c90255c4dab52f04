// Stand-in for the vivo push client (com.vivo.push.d.d, result callback of task c): called members only.
package com.vivo.push.d;

final class d {
    final c task;

    d(c task) {
        this.task = task;
    }
}
