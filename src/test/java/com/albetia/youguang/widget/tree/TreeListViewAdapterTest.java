/*
 * Builds a flat list of MyNodeBean rows linked by id and pid and hands it to TreeListViewAdapter.
 * The test then clicks visible rows to open branches and checks the row count and labels. It ends
 * by clicking a childless office, which the listener receives as a leaf while the count stays the
 * same.
 */
package com.albetia.youguang.widget.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.model.MyNodeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree built from the flat node list (as OrganizationFragment fills it): nested
 * offices, a person listed in two offices, an empty office.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeListViewAdapterTest {

    /**
     * Only the company row has pid "0", so it is the single top node here.
     */
    private static MyNodeBean node(String id, String pid, String name) {
        MyNodeBean bean = new MyNodeBean();
        bean.setId(id);
        bean.setPid(pid);
        bean.setName(name);
        return bean;
    }

    private static String label(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row. The name is taken from the row's
        // last child and checked with endsWith, so any text before it does not matter.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void officesNestAndAPersonShowsUnderEachOffice() throws Exception {
        List<MyNodeBean> nodes = new ArrayList<>();
        nodes.add(node("1", "0", "公司"));
        nodes.add(node("11", "1", "总经办"));
        nodes.add(node("12", "11", "研发部"));
        nodes.add(node("101", "12", "张三"));
        nodes.add(node("13", "11", "市场部"));
        nodes.add(node("101", "13", "张三"));
        nodes.add(node("14", "1", "空部门"));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        final List<TreeNode> clicked = new ArrayList<>();
        TreeListViewAdapter<MyNodeBean> adapter = new TreeListViewAdapter<>(list, list.getContext(), nodes, 1, 0, true);
        adapter.setOnNodeClickListener(new TreeNodeCallbacks.OnNodeClickListener() {
            @Override
            public void onNodeClick(TreeNode node, int position) {
                clicked.add(node);
            }

            @Override
            public void onNodeCheckChanged(TreeNode node, int position, List<TreeNode> stack) {
            }
        });
        // The adapter is set before the clicks, so the click positions index the adapter's visible
        // rows.
        list.setAdapter(adapter);

        // level 1 open: the company and its two offices
        assertEquals(3, adapter.getCount());
        assertTrue(label(list, 1).endsWith("总经办"));
        assertTrue(label(list, 2).endsWith("空部门"));

        // Positions shift as branches open. Clicking 1 opens 总经办, putting 研发部 at 2 and 市场部 at 3.
        // Clicking 2 opens 研发部, inserting 张三 at 3 and pushing 市场部 to 4. Clicking 4 opens 市场部,
        // adding the second 张三 at 5, so 空部门 ends at 6.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 4, 4);
        // 公司, 总经办, 研发部, 张三, 市场部, 张三, 空部门
        assertEquals(7, adapter.getCount());
        // Both rows carry id "101" under different parents, and both appear, so a repeated id is
        // not merged into one row.
        assertTrue(label(list, 3).endsWith("张三"));
        assertTrue(label(list, 5).endsWith("张三"));

        list.performItemClick(null, 6, 6);
        // The last node the listener received is the one clicked at position 6. Its id "14" and
        // the unchanged count show that clicking an empty office only reports it.
        TreeNode empty = clicked.get(clicked.size() - 1);
        assertTrue(empty.isLeaf());
        assertEquals("14", empty.getId());
        assertEquals(7, adapter.getCount());
    }
}
