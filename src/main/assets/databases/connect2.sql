-- Schema of connect2.db, the database DBHelper (SQLiteAssetHelper, version 1) copies from
-- assets/databases on first open. Build it with:
--   sqlite3 connect2.db < connect2.sql
-- Tables and columns are those the app's SQL uses (Server, Connections, Sessions). Values are
-- written as quoted text and read back with getString, so data columns are TEXT. Ids are
-- AUTOINCREMENT because Database.cleanTable resets SQLITE_SEQUENCE.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Sites (
    site_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_number TEXT,
    site_name TEXT,
    site_description TEXT,
    site_ip TEXT,
    site_port TEXT,
    udl_password TEXT,
    stay_connected TEXT,
    site_update_ip TEXT,
    sync_clock TEXT,
    aes_key TEXT,
    active_mode TEXT,
    immortal_mode TEXT,
    latitude TEXT,
    longitude TEXT,
    home_wifi TEXT,
    site_image TEXT,
    installer_details TEXT,
    protected_udl TEXT
);

CREATE TABLE Users (
    user_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    user_number TEXT,
    user_name TEXT,
    user_code TEXT,
    user_type TEXT,
    user_enabled TEXT,
    user_recipes TEXT,
    user_modes TEXT,
    user_devices TEXT,
    user_push TEXT,
    user_email TEXT,
    user_address TEXT,
    user_remember TEXT,
    user_temp_code TEXT,
    user_fingerprint TEXT,
    user_image TEXT,
    user_button TEXT,
    user_sound TEXT,
    user_areas TEXT,
    user_sound0 TEXT,
    user_sound1 TEXT,
    user_sound2 TEXT,
    user_sound3 TEXT,
    user_sound4 TEXT,
    user_sound5 TEXT,
    user_sound6 TEXT,
    user_sound7 TEXT,
    user_sound8 TEXT,
    user_sound9 TEXT
);

-- Area names.
CREATE TABLE Areas (
    area_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    area_number TEXT,
    area_name TEXT
);

-- Part-arm texts.
CREATE TABLE Area (
    area_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    area_number TEXT,
    area_name TEXT
);

CREATE TABLE Zones (
    zone_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    room_number TEXT,
    device_type TEXT,
    zone_number TEXT,
    zone_name TEXT,
    ricochet_device TEXT,
    zone_device TEXT,
    order_id TEXT,
    zone_area TEXT,
    zone_description TEXT
);

CREATE TABLE PC_Outputs (
    output_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    output_number TEXT,
    output_name TEXT,
    device_type TEXT,
    order_id TEXT,
    output_time TEXT
);

CREATE TABLE Recipes (
    recipe_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    recipe_number TEXT,
    recipe_name TEXT,
    recipe TEXT,
    recipe_description TEXT,
    recipe_events TEXT,
    recipe_groups TEXT,
    recipe_outputs TEXT,
    recipe_cameras TEXT,
    recipe_push TEXT,
    recipe_email TEXT,
    recipe_location TEXT,
    recipe_status TEXT
);

CREATE TABLE Modes (
    mode_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    mode_number TEXT,
    mode_name TEXT,
    mode TEXT,
    mode_outputs TEXT,
    mode_description TEXT,
    mode_cameras TEXT,
    mode_push TEXT,
    mode_email TEXT,
    mode_location TEXT,
    mode_status TEXT
);

CREATE TABLE Timers (
    timer_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    timer_number TEXT,
    timer_name TEXT,
    timer TEXT,
    timer_description TEXT,
    timer_status TEXT
);

CREATE TABLE Rooms (
    room_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    room_number TEXT,
    room_name TEXT,
    room_image TEXT,
    order_id TEXT
);

CREATE TABLE Cameras (
    camera_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    camera_number TEXT,
    camera_name TEXT,
    room_number TEXT,
    device_type TEXT,
    camera_ip TEXT,
    camera_port TEXT,
    camera_user TEXT,
    camera_pass TEXT,
    camera_command TEXT,
    camera_update_ip TEXT,
    camera_trigger TEXT,
    order_id TEXT
);

CREATE TABLE Event_Log (
    event_id INTEGER PRIMARY KEY AUTOINCREMENT,
    site_id TEXT,
    event_status TEXT,
    event_code TEXT,
    event_time TEXT,
    event_device_text TEXT,
    event TEXT,
    camera_number TEXT,
    event_area TEXT,
    event_time_date TEXT,
    event_area_text TEXT,
    event_device TEXT,
    event_date TEXT,
    image_id TEXT,
    the_date TEXT
);
