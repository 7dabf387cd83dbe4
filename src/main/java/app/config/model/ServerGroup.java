/*
 * Maps the JSON keys index, vmess and subItem onto an int and two lists for Gson. The constructor
 * stores the lists it is given as they are, so the caller and the group share them.
 */
package app.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerGroup {
    @SerializedName("index")
    public int index;
    @SerializedName("vmess")
    public ArrayList<VmessEntry> vmessList;
    @SerializedName("subItem")
    public ArrayList<SubItemEntry> subItems;

    public ServerGroup(int index, ArrayList<VmessEntry> vmessList, ArrayList<SubItemEntry> subItems) {
        this.index     = index;
        this.vmessList = vmessList;
        this.subItems  = subItems;
    }
}
