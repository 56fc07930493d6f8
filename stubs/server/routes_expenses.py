"""Server stand-in: expenses: the feeder's staff, its expenses and its expense purposes."""
from store import feeder_of, fail, find_all, insert, iso, new_id, ok, route, view

PEOPLE = ('feeder', 'manager')


@route('GET', 'GetStaff', types=PEOPLE)
def get_staff(req):
    return ok(dict(staffs=feeder_of(req.user).get('staffs', [])))


@route('GET', 'GetExpences', types=PEOPLE)
def get_expenses(req):
    """Every expense of the feeder's business, oldest first; the app keeps the current month's."""
    expenses = find_all('expenses', feederID=feeder_of(req.user)['_id'])
    return ok([view(expense, 'feederID') for expense in sorted(expenses, key=lambda e: e['createdAt'])])


@route('POST', 'AddExpences', types=PEOPLE)
def add_expense(req):
    form, feeder = req.form, feeder_of(req.user)
    if not form.get('amount', '').isdigit():
        return fail('Enter the amount in whole taka')
    staff = next((s for s in feeder.get('staffs', []) if s['_id'] == form.get('staffID')), None)
    purpose = next((p for p in feeder['expenditurePurposes'] if p['_id'] == form.get('purposeID')), None)
    if staff is None or purpose is None:
        return fail('No such staff or expense purpose')
    insert('expenses', dict(feederID=feeder['_id'], amount=int(form['amount']), staffID=staff['_id'],
                            staffName=form.get('staffName') or staff['name'], staffType=form.get('staffType', 'staff'),
                            purposeID=purpose['_id'], purposeName=form.get('purposeName') or purpose['purposeName'],
                            createdAt=iso()))
    return ok(msg='Expense added')


@route('POST', 'AddPurpose', types=PEOPLE)
def add_purpose(req):
    """Adds an expenditure purpose; the answer holds the feeder's whole new list."""
    name, purposes = req.form.get('purposeName', '').strip(), feeder_of(req.user)['expenditurePurposes']
    if not name or any(p['purposeName'].lower() == name.lower() for p in purposes):
        return fail('This expense purpose exists' if name else 'Enter the expense purpose')
    purposes.append(dict(_id=new_id(), purposeName=name))
    return ok(dict(expenditurePurposes=purposes), msg='Expense purpose added')
