/*
 * Keeps Paho MQTT client persistence in memory: open creates a fresh Hashtable and every other
 * method reads or changes it, so nothing outlives the process. table is null until open runs, so
 * any other call made before it throws NullPointerException.
 */
package storage;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableStore implements MqttClientPersistence {
    public Hashtable table;

    @Override
    public MqttPersistable get(String key) throws MqttPersistenceException {
        return (MqttPersistable) table.get(key);
    }

    @Override
    public void clear() throws MqttPersistenceException {
        table.clear();
    }

    @Override
    public void close() throws MqttPersistenceException {
        table.clear();
    }

    @Override
    public Enumeration keys() throws MqttPersistenceException {
        return table.keys();
    }

    @Override
    public void open(String clientId, String serverURI) throws MqttPersistenceException {
        // Each open replaces the table, which discards every earlier entry.
        table = new Hashtable();
    }

    @Override
    public boolean containsKey(String key) throws MqttPersistenceException {
        return table.containsKey(key);
    }

    @Override
    public void put(String key, MqttPersistable item) throws MqttPersistenceException {
        // Hashtable rejects a null key or item with NullPointerException.
        table.put(key, item);
    }

    @Override
    public void remove(String key) throws MqttPersistenceException {
        table.remove(key);
    }
}
