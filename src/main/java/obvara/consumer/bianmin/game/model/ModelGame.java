/*
 * Represents a game, area or server as one type. It can be parsed from a server row or built by
 * hand, and both routes leave the wrapped JSON and the fields agreeing.
 */
package obvara.consumer.bianmin.game.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game for card recharge, or one of its areas or servers: rows of findAllGameNames,
 * findAllAreas and findAllServers (keys "id", "name", "area", "server"). A new instance is
 * "nothing chosen": every getter returns "".
 */
public class ModelGame extends JsonWrapper {

    /**
     * All default to "" so the no-argument instance reads as nothing chosen.
     */
    private String id = "";
    private String name = "";
    private String area = "";
    private String server = "";

    public ModelGame() {
        super();
    }

    public ModelGame(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        name = getString("name");
        area = getString("area");
        server = getString("server");
    }

    /**
     * The parameter order is id, area, server, name. The same values are also put into the wrapped
     * JSON, so the built object serializes like a parsed one.
     */
    public ModelGame(String id, String area, String server, String name) {
        super(new JSONObject());
        this.id = id;
        this.area = area;
        this.server = server;
        this.name = name;
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("area", area);
            jsonObject.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getServer() {
        return server;
    }
}
