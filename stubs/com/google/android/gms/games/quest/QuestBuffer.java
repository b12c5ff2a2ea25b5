/*
 * Stand-in for Play services' com.google.android.gms.games.quest.QuestBuffer (Play services is not
 * here). It holds a plain list, so closing it frees nothing.
 */
package com.google.android.gms.games.quest;

import java.util.List;

public class QuestBuffer {
    private final List<Quest> quests;

    QuestBuffer(List<Quest> quests) {
        this.quests = quests;
    }

    public int getCount() {
        return quests.size();
    }

    public Quest get(int position) {
        return quests.get(position);
    }

    public void close() {
    }

    public void release() {
    }
}
