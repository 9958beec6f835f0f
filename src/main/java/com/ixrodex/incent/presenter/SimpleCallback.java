/*
 * Adds no calls of its own and only carries start and stop.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface SimpleCallback extends Lifecycle {
}
