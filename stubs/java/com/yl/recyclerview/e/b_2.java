// Stand-in for com.yl.recyclerview (no registry serves it): the library's item decoration type
// under the short name the callers use (e.b_2); the app only names the type.
package com.yl.recyclerview.e;

import androidx.recyclerview.widget.RecyclerView;

public class b_2 extends RecyclerView.ItemDecoration {
}
