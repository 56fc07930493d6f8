package com.zalvovia.project.banglapayapp.location;

// PLACEHOLDER: to be written
public class LocationUpdatesService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent intent) { return null; }
}
