package com.albetia.youguang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/** The message database's rules the chat screens and the recent list rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageDaoTest {
    private static final String ME = "30001";

    private static ChatMessage message(String from, int type, String content) {
        ChatMessage m = new ChatMessage();
        m.setType(type);
        m.setContent(content);
        m.setFromUserId(from);
        m.setPacketId(UUID.randomUUID().toString());
        return m;
    }

    /** Others' messages count as unread, own messages and notices (type 10) don't; a packet id is stored once. */
    @Test
    public void unreadCountsAndDuplicates() {
        String peer = "p" + UUID.randomUUID().toString().substring(0, 6);
        FriendDao.getInstance().createChatFriend(ME, peer, "9", "李四", "", "", 0);
        ChatMessageDao dao = ChatMessageDao.getInstance();
        ChatMessage in = message(peer, 1, "在吗");
        assertTrue(dao.saveNewSingleChatMessage(ME, peer, in));
        assertFalse(dao.saveNewSingleChatMessage(ME, peer, in));
        assertTrue(dao.saveNewSingleChatMessage(ME, peer, message(ME, 1, "在")));
        assertTrue(dao.saveNewSingleChatMessage(ME, peer, message(peer, 10, "已加入")));
        assertEquals(1, FriendDao.getInstance().getFriend(ME, peer).getUnReadNum());
        assertEquals("已加入", FriendDao.getInstance().getFriend(ME, peer).getContent());

        FriendDao.getInstance().markUserMessageRead(ME, peer);
        assertEquals(0, FriendDao.getInstance().getFriend(ME, peer).getUnReadNum());
    }

    /** Pages go newest first; the next page starts below the oldest id shown. */
    @Test
    public void pagesGoBackFromTheOldestShown() {
        String peer = "p" + UUID.randomUUID().toString().substring(0, 6);
        ChatMessageDao dao = ChatMessageDao.getInstance();
        for (int i = 1; i <= 5; i++) {
            dao.saveNewSingleChatMessage(ME, peer, message(peer, 1, "m" + i));
        }
        List<ChatMessage> first = dao.getSingleChatMessages(ME, peer, 0, 3);
        assertEquals("m5", first.get(0).getContent());
        assertEquals("m3", first.get(2).getContent());
        List<ChatMessage> older = dao.getSingleChatMessages(ME, peer, first.get(2).get_id(), 3);
        assertEquals(2, older.size());
        assertEquals("m2", older.get(0).getContent());
    }
}
