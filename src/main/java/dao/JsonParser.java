package dao;

import com.evdarex.datacenter.db.entity.TConversation;

import java.util.List;

/**
 * The conversation DAO (Database.getConversationDao): queries on the {@code conversation} table.
 */
public interface JsonParser {

    /**
     * Returns null when the conversation has no stored state.
     */
    TConversation findConversation(String conversationId);

    /**
     * Inserts or replaces each conversation; returns the row ids in list order.
     */
    List<Long> insertAll(List<TConversation> conversations);
}
