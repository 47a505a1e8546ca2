/*
 * Base for providers that build suggestions from SQL LIKE clauses and run them off the main thread
 * in an AsyncTask. getSuggestions wraps getRankedSuggestions in a Task whose id is the returned
 * token. startTask registers the AsyncTask under that id and runs it, and the id is dropped when
 * the task completes or is cancelled. getRankedSuggestions calls the subclass's getSuggestions at
 * match levels 2 to 4 and ranks items by level. getMatcher builds the WHERE clause and arguments
 * for each of five levels.
 */
package com.zalnovio.locker.ui.search;

import android.os.AsyncTask;

import com.zalnovio.locker.components.ICallback;
import com.zalnovio.locker.components.Initializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class CursorSuggestionProvider extends Initializable implements ISuggestionProvider {

    /**
     * Level 1 is the default until onInitComplete reads "matchLevel".
     */
    private int patternMatchingLevel = 1;

    protected int getPatternMatchingLevel() {
        return patternMatchingLevel;
    }

    JSONObject uiDefinition;

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        patternMatchingLevel = getArgs().optInt("matchLevel", 1);
        uiDefinition = getArgs().optJSONObject("view");
    }

    /**
     * Attaches the "view" definition to the item and casts the result back to the caller's type.
     */
    protected <T extends TextSuggestionItem> T setUIDefinition(T item){
        return (T) item.setUIDefinition(uiDefinition);
    }


    protected abstract ISuggestion getSuggestions(String term, int maxLength, int matchingLevel);

    /**
     * Later levels overwrite earlier ones in the map, so an item keeps the highest level that
     * found it, and sorting is ascending by that level. Duplicates merge through the items' equals
     * and hashCode. With getMatcher levels, "foo bar" for query "foo" matches only level 2 and
     * ranks first; "afoo" ranks 3, and "a foo" ranks 4.
     */
    protected ISuggestion getRankedSuggestions(String query, final int maxItems) {
        final HashMap<ISuggestionItem, Integer> items = new HashMap<ISuggestionItem, Integer>();
        for(int i=2; i < 5; i++){
            ISuggestion suggestion = getSuggestions(query, maxItems, i);
            for (ISuggestionItem item : suggestion.getSuggestions()){
                items.put(item, i);
            }
        }
        ArrayList<ISuggestionItem> suggestionItems = new ArrayList<ISuggestionItem>(items.keySet());
        Collections.sort(suggestionItems, new Comparator<ISuggestionItem>() {
            @Override
            public int compare(ISuggestionItem itemA, ISuggestionItem itemB) {
                return items.get(itemA) - items.get(itemB);
            }
        });
        // Cuts the sorted list down to maxItems by repeatedly removing the first surplus entry.
        while(suggestionItems.size() > maxItems){
            suggestionItems.remove(maxItems);
        }
        Suggestion s = new Suggestion(query);
        s.getSuggestions().addAll(suggestionItems);
        return s;
    }

    /**
     * Called by the task itself on completion or cancellation, under the same lock as
     * cancelRequest.
     */
    protected void closeTask(UUID id){
        synchronized (locker) {
            validTokens.remove(id);
        }
    }

    @Override
    public UUID getSuggestions(final String term, ICallback<ISuggestion, Exception> callback, long timeout, final int maxItems) {
        final UUID id = UUID.randomUUID();
        startTask(callback, new Task() {

            @Override
            public ISuggestion execute() {
                return  getRankedSuggestions(term, maxItems);
            }

            @Override
            public UUID getId() {
                return id;
            }
        });
        return id;
    }

    /**
     * The task is registered and started under locker, so cancelRequest finds it as soon as the id
     * is handed back.
     */
    protected void startTask(ICallback<ISuggestion, Exception> callback, Task task){
        SuggestionTask sTask = new SuggestionTask(callback, task.getId());
        synchronized (locker){
            validTokens.put(task.getId(), sTask);
            sTask.execute(task);
        }
    }



    protected interface Task {
        ISuggestion execute();

        UUID getId();
    }

    class SuggestionTask extends AsyncTask<Task, Void, ISuggestion>{

        ICallback<ISuggestion, Exception> callback;

        UUID id;

        SuggestionTask(ICallback<ISuggestion, Exception> callback, UUID id){
            this.callback = callback;
            this.id = id;
        }

        @Override
        protected ISuggestion doInBackground(Task... params) {
            // A task cancelled before it starts skips the query; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            return !isCancelled() ? params[0].execute() : null;
        }

        @Override
        protected void onPostExecute(ISuggestion suggestion) {
            super.onPostExecute(suggestion);
            callback.callback(suggestion);
            closeTask(id);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            closeTask(id);
        }
    };


    private final HashMap<UUID, SuggestionTask> validTokens = new HashMap<UUID, SuggestionTask>();

    private final Object locker = new Object();

    /**
     * cancel(true) may interrupt a running query, and the token is removed even if no task was
     * found.
     */
    @Override
    public void cancelRequest(UUID token) {
        synchronized (locker){
            SuggestionTask request = validTokens.get(token);
            if (request != null){
                request.cancel(true);
            }
            validTokens.remove(token);
        }
    }

    protected class MatchRequest{
        public String where;

        public String[] whereArgs;
    }

    protected MatchRequest getMatcher(String column, String query){
        return getMatcher(column, query, getPatternMatchingLevel());
    }

    /**
     * Levels outside 1 to 5 leave where and whereArgs null. The query goes into the patterns as
     * given, so it must already be lowercase to match the LOWER(column) side.
     */
    protected MatchRequest getMatcher(String column, String query, int patternMatchingLevel){
        MatchRequest request = new MatchRequest();
        switch (patternMatchingLevel){
            //Match strings containing the query's characters in order, but not the query itself
            case 1:
                // Example: the query "ab" gives "%a%b%", with "%ab%" excluded, so "axb" matches
                // but "cab" does not.
                String searchPattern = "";
                for(char c : query.toCharArray()){
                    searchPattern+="%" + c;
                }
                searchPattern+= "%";
                request.where = "LOWER("+column+") LIKE ? AND LOWER("+column+") NOT LIKE ?";
                request.whereArgs = new String[]{ searchPattern, "%"+query+"%"};
            break;
            //Match every string that contain query
            case 2:
                request.where = "LOWER("+column+") LIKE ?";
                request.whereArgs = new String[]{ "%"+query+"%"};
                break;
            //Match every string that contains query except those that start with query or contain a word starting with it
            case 3:
                request.where = "LOWER("+column+") LIKE ? AND LOWER("+column+") NOT LIKE ? AND LOWER("+column+") NOT LIKE ?";
                request.whereArgs = new String[]{ "%"+query+"%", query +"%", "% " + query +"%"};
                break;
            //Match every string that contain a word that start with query
            case 4:
                request.where = "LOWER("+column+") LIKE ?";
                request.whereArgs = new String[]{"% "+query+"%"};
                break;
            //Match every string that starts with query
            case 5:
                request.where = "LOWER("+column+") LIKE ?";
                request.whereArgs = new String[]{query +"%"};
                break;
        }
        return request;
    }
}
