/*
 * EventBus payload; subscribers branch on getType, for example the updateNote and updateNote2
 * types posted by NoteActivity.
 */
package app.kai.colornote.Class;

public class EventMessage {
    private String type;
    private String message;

    public EventMessage(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }
}
