-- The lessons shipped with the app: TeaApplication runs this file once, on the first start.
-- Every photo and sound named here is served by the content server (see stubs/content/).
CREATE TABLE category (cid INTEGER PRIMARY KEY, cname TEXT, cphoto TEXT);
CREATE TABLE Sentences (seid INTEGER PRIMARY KEY, cid INTEGER, seman TEXT, sesort INTEGER, setext TEXT, sesound TEXT);
CREATE TABLE quiz (qid INTEGER PRIMARY KEY, cid INTEGER, qtext TEXT, qr1 TEXT, qr2 TEXT, qr3 TEXT, qr4 TEXT, qresult TEXT);
CREATE TABLE TestSpeak (sid INTEGER PRIMARY KEY, stext TEXT, ssound TEXT, sphoto TEXT);
CREATE TABLE records (rname TEXT, rdate TEXT, rfile TEXT);

INSERT INTO category VALUES (1, 'Greetings', 'greetings.png');
INSERT INTO category VALUES (2, 'At the Restaurant', 'restaurant.png');

INSERT INTO Sentences VALUES (1, 1, 'ahmad', 1, 'Hello John, how are you today?', 'g1.mp3');
INSERT INTO Sentences VALUES (2, 1, 'john', 2, 'I am fine, thank you. And you?', 'g2.mp3');
INSERT INTO Sentences VALUES (3, 1, 'ahmad', 3, 'I am very well, thanks.', 'g3.mp3');
INSERT INTO Sentences VALUES (4, 1, 'john', 4, 'Where are you going now?', 'g4.mp3');
INSERT INTO Sentences VALUES (5, 1, 'ahmad', 5, 'I am going to the library to study English.', 'g5.mp3');
INSERT INTO Sentences VALUES (6, 1, 'john', 6, 'Good luck with your studies!', 'g6.mp3');
INSERT INTO Sentences VALUES (7, 2, 'john', 1, 'Good evening. Are you ready to order?', 'r1.mp3');
INSERT INTO Sentences VALUES (8, 2, 'ahmad', 2, 'Yes, I would like the chicken soup, please.', 'r2.mp3');
INSERT INTO Sentences VALUES (9, 2, 'john', 3, 'Would you like something to drink?', 'r3.mp3');
INSERT INTO Sentences VALUES (10, 2, 'ahmad', 4, 'A glass of orange juice, please.', 'r4.mp3');
INSERT INTO Sentences VALUES (11, 2, 'john', 5, 'Here you are. Enjoy your meal.', 'r5.mp3');
INSERT INTO Sentences VALUES (12, 2, 'ahmad', 6, 'Thank you very much.', 'r6.mp3');

INSERT INTO quiz VALUES (1, 1, 'How does John feel?', 'Tired', 'Fine', 'Sad', 'Angry', 'Fine');
INSERT INTO quiz VALUES (2, 1, 'Where is Ahmad going?', 'To the park', 'To the market', 'To the library', 'Home', 'To the library');
INSERT INTO quiz VALUES (3, 1, 'What does Ahmad want to study?', 'English', 'Math', 'Music', 'History', 'English');
INSERT INTO quiz VALUES (4, 2, 'What soup does Ahmad order?', 'Tomato soup', 'Chicken soup', 'Fish soup', 'Onion soup', 'Chicken soup');
INSERT INTO quiz VALUES (5, 2, 'What does Ahmad drink?', 'Water', 'Tea', 'Orange juice', 'Milk', 'Orange juice');
INSERT INTO quiz VALUES (6, 2, 'When does the conversation take place?', 'In the morning', 'At noon', 'In the evening', 'At night', 'In the evening');

INSERT INTO TestSpeak VALUES (1, 'Good morning.', 's1.mp3', 's1.png');
INSERT INTO TestSpeak VALUES (2, 'How are you?', 's2.mp3', 's2.png');
INSERT INTO TestSpeak VALUES (3, 'Nice to meet you.', 's3.mp3', 's3.png');
