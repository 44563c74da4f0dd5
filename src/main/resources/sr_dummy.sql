-- Table updated by DatabaseKeepAlive every two minutes; apply once, one statement at a time.
CREATE TABLE IF NOT EXISTS sr_dummy (keepalive TEXT);
INSERT INTO sr_dummy (keepalive) SELECT '' WHERE NOT EXISTS (SELECT 1 FROM sr_dummy);
