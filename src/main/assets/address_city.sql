CREATE TABLE address_city (code varchar(6) primary key, name varchar(50), parentCode varchar(6));
INSERT INTO address_city (code, name, parentCode) VALUES ('110100', '市辖区', '110000');
INSERT INTO address_city (code, name, parentCode) VALUES ('310100', '市辖区', '310000');
INSERT INTO address_city (code, name, parentCode) VALUES ('330100', '杭州市', '330000');
INSERT INTO address_city (code, name, parentCode) VALUES ('330200', '宁波市', '330000');
INSERT INTO address_city (code, name, parentCode) VALUES ('440100', '广州市', '440000');
INSERT INTO address_city (code, name, parentCode) VALUES ('440300', '深圳市', '440000');
