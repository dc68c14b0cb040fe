-- kg or ha per unit
CREATE TABLE IF NOT EXISTS units(name VARCHAR PRIMARY KEY, factor DOUBLE);
MERGE INTO units KEY(name) VALUES ('kg', 1), ('jin', 0.5), ('t', 1000), ('ha', 1), ('mu', 1e0 / 15);
-- N, P2O5 and K2O in %
CREATE TABLE IF NOT EXISTS options(id INT PRIMARY KEY, name VARCHAR, n DOUBLE, p2o5 DOUBLE, k2o DOUBLE, organic BOOLEAN);
MERGE INTO options KEY(id) VALUES (1, 'Urea', 46, 0, 0, FALSE), (2, 'Diammonium phosphate', 18, 46, 0, FALSE),
    (3, 'Potassium chloride', 0, 0, 60, FALSE), (4, 'Ammonium bicarbonate', 17, 0, 0, FALSE),
    (5, 'Single superphosphate', 0, 16, 0, FALSE), (6, 'Compound fertilizer 15-15-15', 15, 15, 15, FALSE),
    (7, 'Chicken manure', 1.6, 1.5, 0.9, TRUE), (8, 'Pig manure', 0.6, 0.5, 0.4, TRUE),
    (9, 'Cattle manure', 0.5, 0.3, 0.5, TRUE);
CREATE TABLE IF NOT EXISTS entries(entry_no INT, table_name VARCHAR, row_no INT, cells VARCHAR ARRAY);
