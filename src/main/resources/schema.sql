-- Payment database schema; setup-db.sh loads it, and it can be loaded twice.
CREATE TABLE IF NOT EXISTS app (
    app_id VARCHAR(64) PRIMARY KEY
);
INSERT IGNORE INTO app (app_id) VALUES ('admin'), ('zing');

-- tx_time is yyyyMMddHHmmss in GMT.
CREATE TABLE IF NOT EXISTS app_transaction (
    agent_id VARCHAR(64) NOT NULL,
    user_id INT NOT NULL,
    user_name VARCHAR(255),
    ref_id VARCHAR(255),
    amount DOUBLE NOT NULL,
    tx_id BIGINT NOT NULL,
    tx_time CHAR(14) NOT NULL,
    item_ids VARCHAR(1024),
    item_names VARCHAR(1024),
    item_prices VARCHAR(1024),
    item_quantities VARCHAR(1024),
    result_code INT NOT NULL,
    INDEX (agent_id, tx_time)
);

CREATE TABLE IF NOT EXISTS system_transaction LIKE app_transaction;
